/*
 * Stand-in server: the app API's main-screen and More-screen endpoints, under /app/mcup/: the ad list
 * (ads.php; its size is the server-side setting "standin.adCount", default 2) with one generated PNG
 * per ad (adimg.php) and a page per ad or app (page.php); the update check (checkupdate.php: the latest
 * version is the setting "standin.latestVersion", else the version the app sends); the messages newer
 * than the "since" time stamp (msgs.php); feedback (feedback.php, kept in feedbacks); the app wall
 * (appwall.php). Also the Umeng online parameters (/umeng/, setting "umeng.onlineconfig.url"):
 * "gambling" is the setting "standin.gambling", default "off".
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class MainApi {

    /** The feedback texts received, oldest first. */
    public static final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());

    private static final Color[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA};
    private static final String[][] APPS = {
        {"旅游攻略", "出境游目的地攻略", "com.calterio.roadbook"},
        {"嗡嗡", "旅途中的照片和心情", "com.calterio.wengweng"},
    };

    static void register(final StandInServer server) {
        final String base = server.url() + AppApi.PREFIX;
        final long started = System.currentTimeMillis() / 1000;
        System.setProperty("umeng.onlineconfig.url", server.url() + "/umeng/check_config_update");
        server.route("/umeng/", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                return StandInServer.Response.json("{\"gambling\":\"" + System.getProperty("standin.gambling", "off") + "\"}");
            }
        });
        server.route(AppApi.PREFIX + "ads.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                StringBuilder list = new StringBuilder();
                int count = Integer.parseInt(System.getProperty("standin.adCount", "2"));
                for (int i = 1; i <= count; i++) {
                    list.append(i > 1 ? "," : "").append("{\"title\":\"Ad ").append(i)
                            .append("\",\"img\":\"").append(base).append("adimg.php?id=").append(i)
                            .append("\",\"url\":\"").append(base).append("page.php?ad=").append(i).append("\"}");
                }
                return StandInServer.Response.json("{\"list\":[" + list + "]}");
            }
        });
        server.route(AppApi.PREFIX + "adimg.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) throws Exception {
                int id = Integer.parseInt(req.param("id"));
                BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 200; y++) {
                    for (int x = 0; x < 600; x++) {
                        img.setRGB(x, y, COLORS[(id - 1) % COLORS.length].getRGB());
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return new StandInServer.Response(200, "image/png", png.toByteArray());
            }
        });
        server.route(AppApi.PREFIX + "page.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                String title = esc(req.rawQuery == null ? "" : req.rawQuery);
                return StandInServer.Response.text(200, "text/html; charset=utf-8",
                        "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
            }
        });
        server.route(AppApi.PREFIX + "checkupdate.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                String latest = System.getProperty("standin.latestVersion", req.param("ver"));
                return StandInServer.Response.json("{\"ver\":\"" + esc(latest) + "\",\"url\":\"" + base
                        + "page.php?download=" + esc(latest) + "\",\"new\":\"" + esc(latest) + " 版已发布\"}");
            }
        });
        server.route(AppApi.PREFIX + "msgs.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                long since = Long.parseLong(req.param("since"));
                String[][] msgs = {
                    {"1", String.valueOf(started - 120), "欢迎", "欢迎使用巴西世界杯语音导游"},
                    {"2", String.valueOf(started - 60), "新增语音", "新增了交通类常用语"},
                };
                StringBuilder list = new StringBuilder();
                for (String[] m : msgs) {
                    if (Long.parseLong(m[1]) > since) {
                        list.append(list.length() > 0 ? "," : "").append("{\"id\":\"").append(m[0])
                                .append("\",\"ctime\":").append(m[1]).append(",\"title\":\"").append(m[2])
                                .append("\",\"content\":\"").append(m[3]).append("\"}");
                    }
                }
                return StandInServer.Response.json("{\"time\":" + System.currentTimeMillis() / 1000
                        + ",\"list\":[" + list + "]}");
            }
        });
        server.route(AppApi.PREFIX + "feedback.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                String content = req.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return StandInServer.Response.json("{\"status\":\"error\",\"msg\":\"empty content\"}");
                }
                feedbacks.add(content);
                return StandInServer.Response.json("{\"status\":\"ok\",\"id\":" + feedbacks.size() + "}");
            }
        });
        server.route(AppApi.PREFIX + "appwall.php", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request req) {
                StringBuilder list = new StringBuilder();
                for (String[] app : APPS) {
                    list.append(list.length() > 0 ? "," : "").append("{\"name\":\"").append(app[0])
                            .append("\",\"desc\":\"").append(app[1]).append("\",\"package\":\"").append(app[2])
                            .append("\",\"url\":\"").append(base).append("page.php?app=").append(app[2]).append("\"}");
                }
                return StandInServer.Response.json("{\"list\":[" + list + "]}");
            }
        });
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "&lt;");
    }
}
