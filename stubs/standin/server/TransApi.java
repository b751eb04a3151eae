/*
 * Stand-in server: the app's online translation and its speech (translate.php, speech.php under the
 * app API). No translation engine: the stand-in rule is "[<to>] " + text (e.g. "[pt] Where is the
 * stadium?"). Its speech is a WAV tone (8 kHz, 16-bit mono) lasting 80 ms per character of the text,
 * or a 503 while the setting standin.speechDown is true.
 */
package standin.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

final class TransApi {

    static void register(final StandInServer server) {
        server.route(AppApi.PREFIX + "translate.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) throws Exception {
                String text = req.param("text");
                String to = req.param("to");
                if (text == null || text.length() == 0 || to == null || to.length() == 0) {
                    return StandInServer.Response.text(400, "text/plain", "text and to are required");
                }
                String translated = "[" + to + "] " + text;
                String speak = server.url() + AppApi.PREFIX + "speech.php?lang=" + URLEncoder.encode(to, "UTF-8")
                        + "&text=" + URLEncoder.encode(translated, "UTF-8");
                return StandInServer.Response.json(new JSONObject().put("text", translated).put("speak", speak).toString());
            }
        });
        server.route(AppApi.PREFIX + "speech.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                String text = req.param("text");
                if (text == null || text.length() == 0) {
                    return StandInServer.Response.text(400, "text/plain", "text is required");
                }
                if (Boolean.getBoolean("standin.speechDown")) {
                    return StandInServer.Response.text(503, "text/plain", "speech is down");
                }
                return new StandInServer.Response(200, "audio/wav", tone(text.length() * 80));
            }
        });
    }

    /** A 440 Hz tone of the given length as a RIFF/WAVE file. */
    private static byte[] tone(int millis) {
        int rate = 8000;
        int samples = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples * 2, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate * 2, 4);   // bytes per second
        le(out, 2, 2);          // block align
        le(out, 16, 2);         // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            le(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
