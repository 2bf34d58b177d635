/*
 * Stand-in for the app's API server: one parsed request. GET queries, POST forms
 * (application/x-www-form-urlencoded) and multipart/form-data are merged into one parameter map.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {

    static final class Upload {
        final String filename;
        final String contentType;
        final byte[] data;

        Upload(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Map<String, String> p = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final Store store;
    final String base;

    private Req(ApiServer server) {
        this.store = server.store;
        this.base = server.base;
    }

    static Req parse(HttpExchange ex, ApiServer server) throws IOException {
        Req r = new Req(server);
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            } else if (lower.startsWith("multipart/form-data")) {
                r.parseMultipart(body, boundary(type));
            }
        }
        return r;
    }

    // ---- parameter access --------------------------------------------------------------------

    String s(String k) {
        String v = p.get(k);
        return v == null ? null : v.trim();
    }

    String s(String k, String def) {
        String v = s(k);
        return v == null || v.isEmpty() ? def : v;
    }

    boolean has(String k) {
        String v = s(k);
        return v != null && !v.isEmpty();
    }

    String need(String k) {
        if (!has(k)) throw ApiError.fail("缺少参数：" + k);
        return s(k);
    }

    int i(String k, int def) {
        return (int) d(k, def);
    }

    int needInt(String k) {
        need(k);
        return i(k, 0);
    }

    long l(String k, long def) {
        return (long) d(k, def);
    }

    double d(String k, double def) {
        if (!has(k)) return def;
        try {
            return Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            throw ApiError.fail("参数格式错误：" + k);
        }
    }

    /** The signed-in user; a missing, unknown or revoked access_token answers 1030101. */
    JSONObject user() {
        String token = s("access_token");
        Integer id = token == null ? null : store.tokens.get(token);
        JSONObject u = id == null ? null : store.users.get(id);
        if (u != null) AccountApi.closeIfDue(store, u);
        if (u == null || u.getIntValue("status") == -4) throw new ApiError(1030101, "登录已过期，请重新登录");
        return u;
    }

    /** The user named by param k (must exist). */
    JSONObject target(String k) {
        JSONObject u = has(k) ? store.users.get(i(k, -1)) : null;
        if (u == null) throw ApiError.fail("用户不存在");
        return u;
    }

    // ---- parsing -----------------------------------------------------------------------------

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundary(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw ApiError.fail("multipart without boundary");
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = Math.max(headEnd + 4, next - 2);
            byte[] data = new byte[dataEnd - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            String ctype = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) files.put(name, new Upload(filename, ctype, data));
                else p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
