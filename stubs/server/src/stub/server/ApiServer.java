/*
 * Stand-in for the app's own API server (com.quadavia.im), which is not part of this project.
 * Plain JDK HTTP server + fastjson. Every config field X of the app is served at /api/X; uploads
 * are served back at /files/<name>; /upload takes Qiniu-style form uploads. Binds 127.0.0.1 only.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** One endpoint: gets the parsed request, returns the envelope's data (or a {@link Raw}). */
    interface Handler {
        Object handle(Req r);
    }

    /** A non-JSON answer (web page, image). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static volatile ApiServer current;

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    final String base;
    private final Map<String, Handler> routes = new HashMap<>();

    private ApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = Store.load(base);
        AccountApi.register(this);
        CoinApi.register(this);
        SocialApi.register(this);
        MediaApi.register(this);
        ActivityApi.register(this);
        DateApi.register(this);
        registerPages();
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.start();
    }

    /** Usage: ApiServer [port] (default 8080). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port);
        System.out.println("Stand-in API server on " + s.getBaseUrl() + "  (endpoints at /api/<configField>)");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh store from seed.json. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            current = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18080 ; the app's config builds base + "/api/" + fieldName. */
    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    // ---- test hooks (Java only, no HTTP endpoint) -------------------------------------------

    /**
     * Marks a payment as paid, as the payment provider's notification would. Accepts the payment id
     * (WeChat prepayId, Alipay out_trade_no) or the activity orderId it was made for.
     */
    public static boolean markPaid(String orderId) {
        ApiServer s = current;
        if (s == null) return false;
        synchronized (s.store) {
            return s.store.markPaid(orderId);
        }
    }

    /** The text of the last image captcha drawn for this telephone (null if none). */
    public static String captchaCode(String telephone) {
        ApiServer s = current;
        if (s == null) return null;
        synchronized (s.store) {
            return s.store.captcha.get(telephone);
        }
    }

    /** The last SMS code "sent" to this telephone (null if none). */
    public static String smsCode(String telephone) {
        ApiServer s = current;
        if (s == null) return null;
        synchronized (s.store) {
            return s.store.sms.get(telephone);
        }
    }

    // ---- routing -----------------------------------------------------------------------------

    void route(String field, Handler h) {
        if (routes.put(field, h) != null) throw new IllegalStateException("route twice: " + field);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (path.equals("/upload")) {
                qiniuUpload(ex);
            } else if (path.equals("/sns/userinfo")) {
                wechatUserInfo(ex);
            } else if (path.equals("/sns/oauth2/access_token")) {
                wechatAccessToken(ex);
            } else if (path.equals("/statics/activities/index.html")) {
                Req r = Req.parse(ex, this);
                byte[] page;
                synchronized (store) {
                    JSONObject a = store.activities.get(r.i("id", 0));
                    page = a == null ? html("活动", "活动不存在") : html(a.getString("title"), esc(a.getString("cityName") + " · "
                            + a.getString("location")) + "<br>" + esc(Store.timeTips(a)) + "<br>" + esc(a.getString("intro")));
                }
                send(ex, 200, "text/html; charset=utf-8", page);
            } else {
                sendJson(ex, 404, envelope(0, "not found: " + path, null));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                sendJson(ex, 500, envelope(0, "server error: " + t, null));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String field) throws IOException {
        Handler h = routes.get(field);
        if (h == null) {
            sendJson(ex, 404, envelope(0, "unknown endpoint " + field, null));
            return;
        }
        Object out;
        try {
            Req r = Req.parse(ex, this);
            synchronized (store) {
                out = h.handle(r);
            }
        } catch (ApiError e) {
            sendJson(ex, 200, envelope(e.code, e.getMessage(), null));
            return;
        }
        if (out instanceof Raw) {
            send(ex, 200, ((Raw) out).type, ((Raw) out).body);
        } else {
            sendJson(ex, 200, envelope(1, "", out));
        }
    }

    /** {"resultCode":..,"resultMsg":..,"data":..}; data is never null (callers test it). */
    static JSONObject envelope(int code, String msg, Object data) {
        JSONObject env = new JSONObject(true);
        env.put("resultCode", code);
        env.put("resultMsg", msg == null ? "" : msg);
        env.put("data", data == null ? new JSONObject() : data);
        return env;
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        String text = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---- files -------------------------------------------------------------------------------

    private void file(HttpExchange ex, String name) throws IOException {
        Store.FileEntry f;
        synchronized (store) {
            f = store.files.get(name);
            if (f == null && name.startsWith("seed_") && name.matches("[\\w.-]+\\.(jpg|png)")) {
                f = new Store.FileEntry(name, "image/png", placeholder(name.replaceAll("\\.\\w+$", ""), 360, 480), 0);
                store.files.put(name, f);
            }
        }
        if (f == null) {
            sendJson(ex, 404, envelope(0, "no such file " + name, null));
        } else {
            send(ex, 200, f.type, f.data);
        }
    }

    /** Qiniu-style form upload: fields file, key, token; answers {"key","hash"}. */
    private void qiniuUpload(HttpExchange ex) throws IOException {
        Req r = Req.parse(ex, this);
        Req.Upload up = r.files.get("file");
        String token = r.s("token");
        JSONObject out = new JSONObject(true);
        synchronized (store) {
            // Upload tokens here are plain strings the server issued earlier, looked up in the
            // store and dropped after one successful upload. A real Qiniu upload token is instead
            // a signed upload policy, checked by its signature and deadline rather than by a
            // server-side table.
            String issued = token == null ? null : store.qnTokens.get(token);
            if (issued == null) {
                out.put("error", "invalid upload token");
                sendJson(ex, 401, out);
                return;
            }
            if (up == null) {
                out.put("error", "file is required");
                sendJson(ex, 400, out);
                return;
            }
            String key = r.has("key") ? r.s("key") : issued;
            if (!key.equals(issued)) {
                out.put("error", "key doesn't match the token");
                sendJson(ex, 403, out);
                return;
            }
            Store.FileEntry f = store.putFile(key, up.contentType, up.data, store.qnTokenOwner.getOrDefault(token, 0));
            store.qnTokens.remove(token);
            out.put("key", key);
            out.put("hash", f.md5);
        }
        sendJson(ex, 200, out);
    }

    /** WeChat's GET /sns/userinfo?access_token=&openid=: a seeded WeChat profile in WeChat's own JSON (no envelope). */
    private void wechatUserInfo(HttpExchange ex) throws IOException {
        Req r = Req.parse(ex, this);
        JSONObject out = new JSONObject(true);
        synchronized (store) {
            JSONObject wx = store.wechat.get(r.s("openid", ""));
            if (wx == null || !wx.getString("access_token").equals(r.s("access_token", ""))) {
                out.put("errcode", 40001);
                out.put("errmsg", "invalid credential, access_token is invalid or not latest");
            } else {
                out.putAll(wx);
                out.remove("access_token");
                out.remove("code");
            }
        }
        sendJson(ex, 200, out);
    }

    /**
     * WeChat's GET /sns/oauth2/access_token?appid=&secret=&code=&grant_type=authorization_code: the
     * seeded WeChat account that signed in with this code (each code works once), in WeChat's JSON.
     */
    private void wechatAccessToken(HttpExchange ex) throws IOException {
        Req r = Req.parse(ex, this);
        JSONObject out = new JSONObject(true);
        synchronized (store) {
            JSONObject wx = null;
            for (JSONObject w : store.wechat.values()) if (r.s("code", "").equals(w.getString("code"))) wx = w;
            // Only code and grant_type are checked here, and the appid and secret parameters are
            // ignored. WeChat itself rejects a request whose appid or secret is wrong.
            if (wx == null || !"authorization_code".equals(r.s("grant_type", ""))) {
                out.put("errcode", 40029);
                out.put("errmsg", "invalid code");
            } else {
                wx.remove("code");
                // This answer has no refresh_token field. WeChat's own access_token answer
                // includes refresh_token alongside access_token, expires_in, openid and scope.
                out.putAll(Store.obj("access_token", wx.getString("access_token"), "expires_in", 7200,
                        "openid", wx.getString("openid"), "scope", "snsapi_userinfo"));
            }
        }
        sendJson(ex, 200, out);
    }

    // ---- web pages and the image captcha -----------------------------------------------------

    private void registerPages() {
        page("coinUsageUrl", "约币用途", "真约币可用于打招呼（10个）、创建群组（30个）、申请红娘约见（100个）和自荐置顶。每日签到奖励2个。");
        page("coinIntroUrl", "约币说明", "向对方打招呼需要消耗10个真约币。真约币可以充值，也可通过签到、邀请好友获得。");
        page("authGuideUrl", "认证指南", "上传本人头像和身份证照片，完成人脸检测后即可获得认证标识（加V）。");
        page("dateGuideUrl", "约见指南", "申请约见后，红娘会审核并安排一对一视频约见室。");
        route("invitePageUrl", r -> new Raw("text/html; charset=utf-8",
                html("邀请好友", "邀请码：" + esc(r.s("inviteCode", "")) + "<br>注册时填写邀请码，双方都可获得真约币。")));
        route("imageCodeUrl", r -> {
            String tel = r.need("telephone");
            String code = Store.randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
            store.captcha.put(tel, code);
            return new Raw("image/png", placeholder(code, 120, 48));
        });
    }

    private void page(String field, String title, String text) {
        route(field, r -> new Raw("text/html; charset=utf-8", html(title, text)));
    }

    private static byte[] html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + body + "</p></body></html>";
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small PNG with the given text on it (captcha, seed pictures). */
    static byte[] placeholder(String text, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hue = text.hashCode();
        g.setColor(new Color(150 + (hue & 0x3f), 150 + ((hue >> 6) & 0x3f), 150 + ((hue >> 12) & 0x3f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.max(12, Math.min(28, w / Math.max(4, text.length())))));
        g.drawString(text, 8, h / 2 + 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
