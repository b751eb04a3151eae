/*
 * Stand-in server: the Lenovo reaper stats endpoints (under the server the library is pointed at with
 * ReaperConfig.setServerUrl or meta-data lenovo:customReaperServer): /reaper/server/report2 takes plain
 * event lines, /reaper/server/post2 gzip-compressed ones. Each line is an event kind (KLog) followed by
 * the event as a form; the events are kept in events with the APPTOKEN header that came with them.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Reaper {

    static final String PREFIX = "/reaper/server/";
    static final String KIND = "KLog";

    /** Every event received, as its form fields plus "kind" and "token". */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static void register(StandInServer server) {
        server.route(PREFIX, new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) throws Exception {
                String endpoint = req.path.substring(PREFIX.length());
                byte[] body;
                if (endpoint.equals("report2")) {
                    body = req.body;
                } else if (endpoint.equals("post2")) {
                    body = StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(req.body)));
                } else {
                    return null;
                }
                String token = req.header("APPTOKEN");
                int n = 0;
                for (String line : new String(body, "UTF-8").split("\n")) {
                    if (!line.startsWith(KIND)) {
                        continue;
                    }
                    Map<String, String> event = StandInServer.parseForm(line.substring(KIND.length()));
                    event.put("kind", KIND);
                    event.put("token", token);
                    events.add(event);
                    n++;
                }
                return StandInServer.Response.text(200, "text/plain", "received " + n);
            }
        });
    }
}
