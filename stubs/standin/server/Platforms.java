/*
 * Stand-in server routes for the five share platforms (Sina Weibo, Tencent Weibo, Douban, QZone,
 * Renren), under /sns/<host>/<path> for each host the share SDK names; points the setting
 * sharesdk.server here. Authorize pages sign any non-empty account and password in and redirect to
 * the redirect_uri with a token (#access_token=...) or a code (?code=..., Douban); a missing
 * password redirects with an error, "deny" with access_denied. Tokens, codes, posts and follows
 * are kept in memory: a token works until the process ends, posts are in posts.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Platforms {
    static final String PREFIX = "/sns/";
    /** Every post a platform accepted: host, account, text, title, url. */
    public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /**
     * Tokens and codes live only in this map, so a token stays valid until the process ends
     * whatever expires_in says, unlike the real platforms, whose tokens expire.
     */
    private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>(); // token or code -> account
    private static final Set<String> follows = Collections.synchronizedSet(new HashSet<String>());

    static void register(StandInServer server) {
        System.setProperty("sharesdk.server", server.url() + "/sns");
        server.route(PREFIX, Platforms::handle);
    }

    private static StandInServer.Response handle(StandInServer.Request req) {
        String hostPath = req.path.substring(PREFIX.length());
        String host = hostPath.substring(0, hostPath.indexOf('/'));
        String path = hostPath.substring(host.length());
        Map<String, String> p = params(req);
        if (path.matches(".*/(authorize|auth)")) {
            return authorizePage(req, host, p);
        }
        switch (host + path) {
        case "www.douban.com/service/auth2/token":
            String who = accounts.remove("code:" + p.get("code"));
            return who == null ? reply(400, obj("code", 1002, "msg", "invalid_authorization_code"))
                    : reply(200, obj("access_token", token(host, who), "expires_in", 604800,
                            "douban_user_id", id(who), "douban_user_name", who));
        case "graph.renren.com/renren_api/session_key":
            String owner = accounts.get(String.valueOf(p.get("oauth_token")));
            return owner == null ? reply(400, obj("error", "invalid_token"))
                    : reply(200, obj("oauth_token", p.get("oauth_token"), "user", raw(obj("id", id(owner))),
                            "renren_token", raw(obj("session_key", "s" + id(owner), "session_secret",
                                    Integer.toHexString(owner.hashCode()), "expires_in", 2592000))));
        }
        String bearer = req.header("Authorization");
        String account = accounts.get(bearer != null ? bearer.substring("Bearer ".length())
                : String.valueOf(p.get("access_token")));
        if (account == null) {
            return error(host, 401, 21332, "invalid_access_token");
        }
        String method = host + path + (p.containsKey("method") ? "?" + p.get("method") : "");
        switch (method) {
        case "api.weibo.com/2/statuses/update.json":
            return reply(200, obj("id", post(host, account, p.get("status"), null, null), "text", p.get("status")));
        case "open.t.qq.com/api/t/add":
            return reply(200, obj("ret", 0, "errcode", 0, "msg", "ok",
                    "data", raw(obj("id", post(host, account, p.get("content"), null, null)))));
        case "api.douban.com/shuo/v2/statuses/":
            return reply(200, obj("id", post(host, account, p.get("text"), null, null), "text", p.get("text")));
        case "graph.qq.com/share/add_share":
            return reply(200, obj("ret", 0, "msg", "", "share_id", post(host, account, p.get("summary"),
                    p.get("title"), p.get("url"))));
        case "api.renren.com/restserver.do?feed.publishFeed":
            return reply(200, obj("post_id", post(host, account, p.get("description"), p.get("name"), p.get("url"))));
        case "api.weibo.com/2/users/show.json":
            return reply(200, obj("id", id(account), "screen_name", account, "name", account));
        case "open.t.qq.com/api/user/info":
            return reply(200, obj("ret", 0, "msg", "ok", "data", raw(obj("name", account, "nick", account))));
        case "api.douban.com/v2/user/~me":
            return reply(200, obj("id", id(account), "uid", account, "name", account));
        case "graph.qq.com/user/get_user_info":
            return reply(200, obj("ret", 0, "msg", "", "nickname", account));
        case "graph.qq.com/oauth2.0/me":
            return StandInServer.Response.text(200, "text/plain", "callback( "
                    + obj("client_id", "app", "openid", id(account)) + " );");
        case "api.renren.com/restserver.do?users.getInfo":
            return reply(200, "[" + obj("uid", id(account), "name", account) + "]");
        case "api.weibo.com/2/friendships/create.json":
            return follow(host, account, p.get("screen_name"), obj("id", id(p.get("screen_name")),
                    "screen_name", p.get("screen_name")));
        case "open.t.qq.com/api/friends/add":
            return follow(host, account, p.get("name"), obj("ret", 0, "errcode", 0, "msg", "ok"));
        default:
            return null;
        }
    }

    /** GET: the sign-in form; POST: the redirect to redirect_uri with a token, a code or an error. */
    private static StandInServer.Response authorizePage(StandInServer.Request req, String host, Map<String, String> p) {
        if (req.method.equals("GET")) {
            return StandInServer.Response.text(200, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
                    + "账号 <input name=\"account\"> 密码 <input name=\"password\" type=\"password\">"
                    + "<input type=\"submit\" value=\"授权\"><input type=\"submit\" name=\"deny\" value=\"取消\">"
                    + "</form></body></html>");
        }
        String account = p.get("account");
        boolean code = "code".equals(p.get("response_type"));
        String to = p.get("redirect_uri") + (code ? "?" : "#");
        if (p.containsKey("deny")) {
            to += "error=access_denied&error_code=21330&error_description=denied";
        } else if (account == null || account.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
            to += "error=invalid_request&error_code=21323&error_description=account+and+password+needed";
        } else if (code) {
            String c = "c" + Integer.toHexString((host + account + accounts.size()).hashCode());
            accounts.put("code:" + c, account);
            to += "code=" + c;
        } else {
            String id = id(account);
            to += "access_token=" + token(host, account) + "&expires_in=86400&remind_in=86400&uid=" + id
                    + "&userName=" + account + "&openid=" + id + "&openkey=k" + id + "&name=" + account
                    + "&nick=" + account;
        }
        return StandInServer.Response.redirect(to);
    }

    private static StandInServer.Response follow(String host, String account, String name, String done) {
        if (!follows.add(host + " " + account + " " + name)) {
            return error(host, 403, 20506, "already followed");
        }
        return reply(200, done);
    }

    /** An error in the platform's own form. */
    private static StandInServer.Response error(String host, int status, int code, String msg) {
        switch (host) {
        case "open.t.qq.com":
            return reply(200, obj("ret", 3, "errcode", code, "msg", msg));
        case "graph.qq.com":
            return reply(200, obj("ret", 100016, "msg", msg));
        case "api.douban.com":
            return reply(status, obj("code", code, "msg", msg));
        case "api.renren.com":
            return reply(200, obj("error_code", code, "error_msg", msg));
        default:
            return reply(status, obj("error", msg, "error_code", code));
        }
    }

    private static String token(String host, String account) {
        String t = "t" + Integer.toHexString((host + account + accounts.size()).hashCode()) + accounts.size();
        accounts.put(t, account);
        return t;
    }

    private static String id(String account) {
        return String.valueOf(Math.abs(String.valueOf(account).hashCode()) % 100000000);
    }

    private static int post(String host, String account, String text, String title, String url) {
        Map<String, String> post = new LinkedHashMap<String, String>();
        post.put("host", host);
        post.put("account", account);
        post.put("text", text);
        post.put("title", title);
        post.put("url", url);
        posts.add(post);
        return posts.size();
    }

    /** The query and the form, url-encoded or multipart (a file part gives its file name). */
    private static Map<String, String> params(StandInServer.Request req) {
        Map<String, String> p = req.params();
        String type = req.header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                // A file part is kept as its file name only, so an uploaded picture's bytes are
                // dropped and never reach the post, unlike the real platforms, which attach the
                // picture.
                if (head > 0 && name > 0 && name < head) {
                    String value = part.substring(head + 4, part.length() - 2);
                    int file = part.indexOf("filename=\"");
                    p.put(part.substring(name + 6, part.indexOf('"', name + 6)), file > 0 && file < head
                            ? part.substring(file + 10, part.indexOf('"', file + 10))
                            : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static StandInServer.Response reply(int status, String json) {
        return StandInServer.Response.text(status, "application/json; charset=utf-8", json);
    }

    /** Raw JSON inside obj. */
    private static StringBuilder raw(String json) {
        return new StringBuilder(json);
    }

    /** A JSON object of name, value pairs: strings quoted, numbers and raw() as they are. */
    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":");
            if (v instanceof String) {
                sb.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\n", "\\n")).append('"');
            } else {
                sb.append(v);
            }
        }
        return sb.append('}').toString();
    }
}
