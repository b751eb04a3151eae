/*
 * Stand-in server: the unilogin service (m.unilogin.example in the SDK), under /unilogin/; points the
 * SDK's setting unilogin.server here. Every request must carry a valid OAuth-1 HMAC-SHA1 signature
 * (consumer secret of the app's key; token secret derived from the token). An empty login gets the
 * guest token (uid "0"); login and registration (the latter signed with a guest token) accept any
 * non-empty account and password, the user computed from the account (name, level = its length,
 * avatar PNG on this server); a third-party uid starting with "new" is unbound until "vBind" binds it
 * to an e-mail address. Also the session (cookie) page.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class LoginService {
    static final String PREFIX = "/unilogin/";
    /** The apps registered with the service: consumer key to consumer secret. */
    private static final Map<String, String> CONSUMERS = new TreeMap<String, String>();

    static {
        CONSUMERS.put("YOUR_UNILOGIN_APP_ID", "YOUR_UNILOGIN_APP_KEY");
    }

    static void register(final StandInServer server) {
        System.setProperty("unilogin.server", server.url() + PREFIX);
        server.route(PREFIX, new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) throws Exception {
                String path = req.path.substring(PREFIX.length());
                if (path.startsWith("avatar/")) {
                    return avatar(path);
                }
                Map<String, String> p = req.params();
                String token = p.get("oauth_token");
                if (path.equals("public/session.php/login")) {
                    // signed for the service's own host, so the signature is not checked here
                    StandInServer.Response r = StandInServer.Response.text(200, "text/html", "<html>ok</html>");
                    r.headers.put("Set-Cookie", "unilogin_session=" + token + "; Path=/");
                    return r;
                }
                if (!signed(req, p)) {
                    return error("签名无效");
                }
                String base = server.url() + PREFIX;
                if (path.equals("oauth/access_token")) {
                    String account = p.get("x_auth_username");
                    if (empty(account) && empty(p.get("x_auth_password"))) {
                        String guest = "g" + md5(p.get("oauth_consumer_key") + p.get("device_id")).substring(0, 16);
                        return StandInServer.Response.json("{\"data\":{\"uid\":\"0\",\"oauth_token\":\"" + guest
                                + "\",\"oauth_token_secret\":\"" + secretOf(guest) + "\"}}");
                    }
                    if (empty(account) || empty(p.get("x_auth_password"))) {
                        return error("账号和密码不能为空");
                    }
                    return account(base, account, account, null, 0);
                }
                if (path.equals("user/register")) {
                    if (token == null || !token.startsWith("g")) {
                        return error("请先取得游客令牌");
                    }
                    if (empty(p.get("nickname")) || empty(p.get("account")) || empty(p.get("password"))) {
                        return error("昵称、账号和密码不能为空");
                    }
                    return account(base, p.get("account"), p.get("nickname"), null, 0);
                }
                if (path.equals("user/connect")) {
                    if ("vCheck".equals(p.get("action"))) {
                        if (String.valueOf(p.get("uid")).startsWith("new")) {
                            return StandInServer.Response.json("{\"data\":{\"bind\":0}}");
                        }
                        return account(base, p.get("type") + ":" + p.get("uid"), p.get("nickname"), p.get("header"), 1);
                    }
                    if ("vBind".equals(p.get("action")) && !empty(p.get("email"))) {
                        return account(base, p.get("email"), p.get("nickname"), p.get("header"), 1);
                    }
                    return error("无法绑定");
                }
                return null;
            }
        });
    }

    /** The user of an account: uid and token from its digest, level its length. */
    private static StandInServer.Response account(String base, String account, String name, String avatar, int bind)
            throws Exception {
        String digest = md5(account);
        String uid = String.valueOf(1 + Long.parseLong(digest.substring(0, 7), 16));
        String token = "u" + uid + digest.substring(8, 16);
        if (empty(avatar) || "null".equals(avatar)) {
            avatar = base + "avatar/" + uid + ".png";
        }
        return StandInServer.Response.json("{\"data\":{\"uid\":\"" + uid + "\",\"uname\":\"" + json(name)
                + "\",\"avatar\":\"" + json(avatar) + "\",\"level\":\"" + account.length() + "\",\"bind\":" + bind
                + ",\"oauth_token\":\"" + token + "\",\"oauth_token_secret\":\"" + secretOf(token) + "\"}}");
    }

    /** A 16x16 PNG in a colour made from the uid. */
    private static StandInServer.Response avatar(String path) throws Exception {
        int rgb = md5(path).hashCode() & 0xffffff;
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Response(200, "image/png", out.toByteArray());
    }

    /** Checks oauth_signature over the request as the client built it. */
    private static boolean signed(StandInServer.Request req, Map<String, String> p) throws Exception {
        String consumerSecret = CONSUMERS.get(p.get("oauth_consumer_key"));
        String signature = p.get("oauth_signature");
        if (consumerSecret == null || signature == null) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>(p);
        sorted.remove("oauth_signature");
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            normalized.append(normalized.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=')
                    .append(enc(e.getValue()));
        }
        String url = "http://" + req.header("Host") + req.path;
        String base = req.method + "&" + enc(url) + "&" + enc(normalized.toString());
        String token = p.get("oauth_token");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + (token == null ? "" : enc(secretOf(token))))
                .getBytes("UTF-8"), "HmacSHA1"));
        return signature.equals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))));
    }

    private static String secretOf(String token) throws Exception {
        return md5("unilogin-standin-secret:" + token);
    }

    private static StandInServer.Response error(String msg) {
        return StandInServer.Response.json("{\"error\":{\"msg\":\"" + json(msg) + "\"}}");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String json(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
