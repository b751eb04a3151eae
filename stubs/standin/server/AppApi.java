/*
 * Stand-in server: the app's own API (m.worldcupguide.example/app/mcup/ in the app), under /app/mcup/.
 * Points the app's setting voiceguide.api.server here; each family of endpoints registers its own routes.
 */
package standin.server;

final class AppApi {
    static final String PREFIX = "/app/mcup/";

    static void register(StandInServer server) {
        System.setProperty("voiceguide.api.server", server.url() + PREFIX);
        MainApi.register(server);
        VoiceApi.register(server);
        TransApi.register(server);
    }
}
