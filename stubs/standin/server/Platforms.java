/*
 * Stand-in server routes for ... (to be written).
 */
package standin.server;

final class Platforms {
    static void register(StandInServer server) {
    }
}
