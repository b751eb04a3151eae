/*
 * Stand-in server: the app API's error report for a statement (correct.php, posted by
 * CorrectErrorActivity). Each report is kept in server.received; the answer is computed from it.
 */
package standin.server;

import java.util.Map;

final class VoiceApi {
    static void register(StandInServer server) {
        server.route(AppApi.PREFIX + "correct.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                Map<String, String> p = req.params();
                String id = p.get("statement_id");
                String content = p.get("content");
                boolean ok = id != null && !id.isEmpty() && content != null && !content.trim().isEmpty();
                return StandInServer.Response.json("{\"ret\":" + (ok ? 0 : 1) + ",\"statement_id\":\""
                        + (id == null ? "" : id.replace("\"", "")) + "\"}");
            }
        });
    }
}
