/*
 * Stand-in for the app's API server: uploads (multipart and the Qiniu check), albums, short
 * videos, the photo / video walls and users' moments.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static stub.server.ApiError.fail;
import static stub.server.Store.now;
import static stub.server.Store.obj;
import static stub.server.Store.uid;

final class MediaApi {
    static final int MAX_PHOTOS = 10;
    static final int MAX_VIDEOS = 5;

    private MediaApi() {
    }

    static void register(ApiServer srv) {
        Store s = srv.store;

        // ---- uploads ----
        ApiServer.Handler upload = r -> {
            JSONObject u = r.user();
            Req.Upload f = r.files.get("file");
            if (f == null || f.data.length == 0) throw fail("请选择要上传的文件");
            String name = "u" + uid(u) + "_" + s.nextId() + "_" + Store.safeName(f.filename);
            s.putFile(name, f.contentType, f.data, uid(u));
            String url = s.fileUrl(name);
            return Collections.singletonList(obj("url", url, "oUrl", url, "tUrl", url, "oFileName", f.filename));
        };
        srv.route("uploadUrlP", upload);
        srv.route("uploadUrlO", upload);
        // Known content (same md5) needs no upload; otherwise a key and a one-time token for /upload.
        srv.route("qnCheckUrl", r -> {
            JSONObject u = r.user();
            String md5 = r.s("", r.s("md5", "")).toLowerCase();
            String fileName = r.s("name", "file");
            Store.FileEntry known = null;
            for (Store.FileEntry f : s.files.values()) if (!md5.isEmpty() && f.md5.equals(md5)) known = f;
            String key = known != null ? known.name : "qn" + uid(u) + "_" + s.nextId() + "_" + Store.safeName(fileName);
            int valid = r.i("validTime", -1);
            JSONObject o = obj("id", s.nextId(), "uid", uid(u), "path", key, "url", s.fileUrl(key), "needUpload", known == null,
                    "file_md5", md5, "file_size", r.i("fileSize", 0), "state", known == null ? 0 : 1, "title", fileName,
                    "ext", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "",
                    "uploadTime", String.valueOf(now()), "endTime", valid > 0 ? String.valueOf(now() + valid * 86400L) : "-1");
            if (known == null) {
                String token = "qn:" + Store.md5(key + System.nanoTime());
                s.qnTokens.put(token, key);
                s.qnTokenOwner.put(token, uid(u));
                o.put("uploadToken", token);
            }
            return o;
        });

        // ---- my album (max 10) ----
        srv.route("photoListUrl", r -> views(s, photos(s, uid(r.user())), null));
        srv.route("myPhotoListUrl", r -> views(s, photos(s, uid(r.user())), null));
        srv.route("savePhotoUrl", r -> {
            JSONObject u = r.user();
            List<JSONObject> mine = photos(s, uid(u));
            if (mine.size() >= MAX_PHOTOS) throw fail("最多上传" + MAX_PHOTOS + "张照片");
            String url = AccountApi.checkImage(s, r.need("url"));
            int ordering = mine.stream().mapToInt(m -> m.getIntValue("ordering")).max().orElse(0) + 1;
            return s.mediaView(s.addMedia(uid(u), "photo", url, null, "", ordering, now()), null);
        });
        srv.route("deletePhotoUrl", r -> {
            s.media.remove(own(s, r, "photo"));
            return new JSONObject();
        });

        // ---- my videos (max 5) ----
        // videoListUrl is two lists in the app: with pageIndex the recommended feed, without it my videos.
        srv.route("videoListUrl", r -> {
            JSONObject me = r.user();
            if (!r.has("pageIndex")) return views(s, videos(s, uid(me)), null);
            List<JSONObject> feed = Store.filter(s.media, m -> "video".equals(m.getString("type"))
                    && s.visible(s.users.get(m.getIntValue("userId")), me));
            int sex = me.getIntValue("sex");
            feed.sort(Comparator.comparingInt((JSONObject m) -> s.users.get(m.getIntValue("userId")).getIntValue("sex") == sex ? 1 : 0)
                    .thenComparingLong(m -> -m.getLongValue("createTime")).thenComparingInt(m -> -m.getIntValue("id")));
            return views(s, Store.page(feed, r, 20), me);
        });
        srv.route("videoListByTypeUrl", r -> {
            JSONObject me = r.user();
            int id = uid(me);
            String type = r.s("type", "newest");
            List<JSONObject> feed = Store.filter(s.media, m -> {
                int owner = m.getIntValue("userId");
                if (!"video".equals(m.getString("type")) || !s.visible(s.users.get(owner), me)) return false;
                if ("friends".equals(type)) return s.isFriend(id, owner);
                if ("fans".equals(type)) return s.rel(id).follow.contains(owner);
                return true;
            });
            feed.sort(newestFirst());
            return views(s, Store.page(feed, r, 20), me);
        });
        srv.route("deleteVideoUrl", r -> {
            s.media.remove(own(s, r, "video"));
            return new JSONObject();
        });
        srv.route("saveVideoUrl", r -> {
            JSONObject u = r.user();
            JSONObject bean;
            try {
                bean = JSON.parseObject(r.need("json"));
            } catch (JSONException e) {
                throw fail("视频信息格式错误");
            }
            String remark = bean.getString("remark");
            s.checkText(remark);
            if (bean.getIntValue("id") > 0) {
                JSONObject m = null;
                for (JSONObject x : videos(s, uid(u))) if (x.getIntValue("id") == bean.getIntValue("id")) m = x;
                if (m == null) throw fail("视频不存在");
                if (remark != null) m.put("remark", remark);
                if (bean.getString("poster") != null) m.put("poster", bean.getString("poster"));
                if (bean.getString("url") != null) m.put("url", bean.getString("url"));
            } else {
                if (videos(s, uid(u)).size() >= MAX_VIDEOS) throw fail("最多上传" + MAX_VIDEOS + "个视频");
                String url = bean.getString("url");
                if (url == null || url.isEmpty()) throw fail("缺少视频地址");
                s.addMedia(uid(u), "video", AccountApi.checkImage(s, url), bean.getString("poster"), remark,
                        bean.getIntValue("ordering"), now());
            }
            return new JSONObject();
        });

        // ---- other users' albums and videos ----
        srv.route("userPhotoListUrl", r -> views(s, ofUser(s, r, "photo"), null));
        srv.route("userPhotoList", r -> views(s, ofUser(s, r, "photo"), null));
        srv.route("userVideoList", r -> views(s, ofUser(s, r, "video"), null));

        // ---- walls ----
        srv.route("meetPhotoRandomUrl", r -> {
            JSONObject me = r.user();
            List<JSONObject> pool = Store.filter(s.media, m -> {
                JSONObject owner = s.users.get(m.getIntValue("userId"));
                return "photo".equals(m.getString("type")) && s.visible(owner, me) && owner.getIntValue("single") == 1
                        && owner.getIntValue("sex") != me.getIntValue("sex");
            });
            Collections.shuffle(pool, Store.RND);
            return views(s, pool.subList(0, Math.min(20, pool.size())), me);
        });
        srv.route("meetPhotoListUrl", r -> wall(s, r, "photo"));
        srv.route("meetVideoListUrl", r -> wall(s, r, "video"));

        // ---- moments (seeded; a user publishes a post of his own) ----
        srv.route("circlePublishUrl", r -> {
            JSONObject m = obj("messageId", String.valueOf(s.nextId()), "userId", uid(r.user()), "time", now(),
                    "text", r.need("text"), "images", Store.split(r.s("images", "")));
            s.moments.add(m);
            return obj("messageId", m.getString("messageId"));
        });
        srv.route("personalMessageListUrl", r -> {
            JSONObject me = r.user();
            List<JSONObject> all = momentsOf(s, r, me);
            if (r.has("messageId")) {
                int at = -1;
                for (int i = 0; i < all.size(); i++) if (all.get(i).getString("messageId").equals(r.s("messageId"))) at = i;
                all = all.subList(at + 1, all.size());
                all = all.subList(0, Math.min(all.size(), Math.max(1, r.i("pageSize", 10))));
            } else {
                all = Store.page(all, r, 10);
            }
            return all.stream().map(m -> momentView(s, m)).collect(Collectors.toList());
        });
        srv.route("userCircleUrl", r -> momentsOf(s, r, r.user()).stream().map(m -> momentView(s, m)).collect(Collectors.toList()));
    }

    private static Comparator<JSONObject> newestFirst() {
        return Comparator.comparingLong((JSONObject m) -> -m.getLongValue("createTime")).thenComparingInt(m -> -m.getIntValue("id"));
    }

    private static List<JSONObject> photos(Store s, int userId) {
        List<JSONObject> l = s.mediaOf(userId, "photo");
        l.sort(Comparator.comparingInt((JSONObject m) -> m.getIntValue("ordering")).thenComparingInt(m -> m.getIntValue("id")));
        return l;
    }

    private static List<JSONObject> videos(Store s, int userId) {
        List<JSONObject> l = s.mediaOf(userId, "video");
        l.sort(newestFirst());
        return l;
    }

    private static List<JSONObject> views(Store s, List<JSONObject> items, JSONObject viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : items) out.add(s.mediaView(m, viewer));
        return out;
    }

    /** My own photo / video named by param id. */
    private static JSONObject own(Store s, Req r, String type) {
        int me = uid(r.user()), id = r.needInt("id");
        for (JSONObject m : s.mediaOf(me, type)) if (m.getIntValue("id") == id) return m;
        throw fail("photo".equals(type) ? "照片不存在" : "视频不存在");
    }

    private static List<JSONObject> ofUser(Store s, Req r, String type) {
        JSONObject me = r.user(), u = r.target("userId");
        if (u != me && s.rel(uid(u)).black.contains(uid(me))) return new ArrayList<>();
        return "photo".equals(type) ? photos(s, uid(u)) : videos(s, uid(u));
    }

    private static Object wall(Store s, Req r, String type) {
        JSONObject me = r.user();
        List<JSONObject> all = Store.filter(s.media, m -> type.equals(m.getString("type")) && s.visible(s.users.get(m.getIntValue("userId")), me));
        all.sort(newestFirst());
        return views(s, Store.page(all, r, 20), me);
    }

    private static List<JSONObject> momentsOf(Store s, Req r, JSONObject me) {
        JSONObject u = r.target("userId");
        if (u != me && s.rel(uid(u)).black.contains(uid(me))) return new ArrayList<>();
        List<JSONObject> l = Store.filter(s.moments, m -> m.getIntValue("userId") == uid(u));
        l.sort(Comparator.comparingLong((JSONObject m) -> -m.getLongValue("time")));
        return l;
    }

    /** PublicMessage / CircleMessage: messageId, author, time and body {text, images[{originalUrl}]}. */
    private static JSONObject momentView(Store s, JSONObject m) {
        JSONObject u = s.users.get(m.getIntValue("userId"));
        List<JSONObject> images = new ArrayList<>();
        for (Object url : m.getJSONArray("images")) images.add(obj("originalUrl", url, "tUrl", url));
        int type = images.isEmpty() ? 1 : 2;
        return obj("messageId", m.getString("messageId"), "userId", String.valueOf(uid(u)), "nickname", u.getString("nickname"),
                "avatarUrl", u.getString("avatarUrl"), "time", m.getLongValue("time"), "type", type,
                "body", obj("type", type, "text", m.getString("text"), "images", images));
    }
}
