/*
 * Stand-in server (not part of the app): one small HTTP server on 127.0.0.1 at a free port that answers
 * what the app's clients ask of their servers, computed from each request. Each service registers its
 * routes and points its client's setting at this server: AppApi (the app's own API), LoginService
 * (the unilogin service), Platforms (the five share platforms) and Reaper (the stats endpoints).
 * Every request is kept in received, so a test can see what a client sent.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    /** One answer: status, content type, body and extra headers (such as Location). */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return text(200, "application/json; charset=utf-8", json);
        }

        public static Response text(int status, String contentType, String text) {
            try {
                return new Response(status, contentType, text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        public static Response redirect(String location) {
            Response r = new Response(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.query = parseForm(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The query and an url-encoded form body together, the body winning. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<String, String>(query);
            String type = header("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                all.putAll(parseForm(bodyText()));
            }
            return all;
        }

        public String param(String name) {
            return params().get(name);
        }
    }

    /** A route answers every request whose path starts with its prefix. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static StandInServer running;

    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    /** Starts the server once per process (later calls return the same one) with every service. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                StandInServer s = new StandInServer();
                AppApi.register(s);
                LoginService.register(s);
                Platforms.register(s);
                Reaper.register(s);
                s.server.start();
                running = s;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received under a path prefix, oldest first. */
    public List<Request> received(String pathPrefix) {
        List<Request> out = new ArrayList<Request>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(pathPrefix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public void route(String prefix, final Route route) {
        server.createContext(prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
                received.add(req);
                Response res;
                try {
                    res = route.handle(req);
                } catch (Exception e) {
                    res = Response.text(500, "text/plain", String.valueOf(e));
                }
                if (res == null) {
                    res = Response.text(404, "text/plain", "not found");
                }
                for (Map.Entry<String, String> h : res.headers.entrySet()) {
                    ex.getResponseHeaders().add(h.getKey(), h.getValue());
                }
                ex.getResponseHeaders().add("Content-Type", res.contentType);
                ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
                OutputStream out = ex.getResponseBody();
                out.write(res.body);
                out.close();
            }
        });
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (form == null || form.length() == 0) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }
}
