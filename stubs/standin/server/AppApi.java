/*
 * Stand-in server routes for ... (to be written).
 */
package standin.server;

final class AppApi {
    static void register(StandInServer server) {
    }
}
