/*
 * Stand-in server routes for ... (to be written).
 */
package standin.server;

final class LoginService {
    static void register(StandInServer server) {
    }
}
