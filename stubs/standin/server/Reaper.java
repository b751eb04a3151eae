/*
 * Stand-in server routes for ... (to be written).
 */
package standin.server;

final class Reaper {
    static void register(StandInServer server) {
    }
}
