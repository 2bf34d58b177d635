/*
 * Stand-in for the app's API server: the in-memory store, seeded from stubs/server/seed.json.
 * Entities are fastjson JSONObjects keyed as in the seed; the *View methods build the beans the
 * app reads (User, UserListBean, MyFollow.ListBean, MeetPhotoBean, ...).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final SecureRandom RND = new SecureRandom();
    /** Provinces whose real-name checks go to manual review (AuthActivity). */
    static final Set<Integer> MANUAL_PROVINCES = new LinkedHashSet<>(Arrays.asList(33, 43, 44, 100000));

    static final class FileEntry {
        final String name;
        final String type;
        final byte[] data;
        final String md5;
        final int owner;

        FileEntry(String name, String type, byte[] data, int owner) {
            this.name = name;
            this.type = type;
            this.data = data;
            this.md5 = md5(data);
            this.owner = owner;
        }
    }

    /** One user's relations to others. */
    static final class Rel {
        final Set<Integer> follow = new LinkedHashSet<>();
        final Set<Integer> like = new LinkedHashSet<>();
        final Set<Integer> shield = new LinkedHashSet<>();
        final Set<Integer> black = new LinkedHashSet<>();
        /** friend id -> {remarkName, createTime} */
        final Map<Integer, JSONObject> friends = new LinkedHashMap<>();
        final Set<Integer> requests = new LinkedHashSet<>();
    }

    final String base;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Rel> rels = new HashMap<>();
    final List<JSONObject> media = new ArrayList<>();
    final Map<String, JSONObject> dicts = new LinkedHashMap<>();
    final Map<String, String> dictNames = new HashMap<>();
    final List<JSONObject> banners = new ArrayList<>();
    final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    final Map<Integer, JSONObject> activities = new LinkedHashMap<>();
    final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    final Map<String, JSONObject> payments = new LinkedHashMap<>();
    final Map<Integer, JSONObject> dates = new LinkedHashMap<>();
    final Map<Integer, JSONObject> companies = new LinkedHashMap<>();
    final List<JSONObject> moments = new ArrayList<>();
    final List<JSONObject> records = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> apps = new ArrayList<>();
    final List<String> badwords = new ArrayList<>();
    final Map<String, FileEntry> files = new HashMap<>();
    final Map<String, String> qnTokens = new HashMap<>();
    final Map<String, Integer> qnTokenOwner = new HashMap<>();
    final Map<String, String> captcha = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    /** WeChat accounts by openid, as WeChat's /sns/userinfo answers them (with the access_token they take). */
    final Map<String, JSONObject> wechat = new HashMap<>();
    private int seq = 100000;

    private Store(String base) {
        this.base = base;
    }

    int nextId() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- seed ----------------------------------------------------------------------------------

    static Store load(String base) throws IOException {
        Store s = new Store(base);
        String text = readSeed().replace("{base}", base);
        JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
        long now = now();
        for (Object o : seed.getJSONArray("dicts")) {
            JSONObject d = (JSONObject) o;
            JSONArray items = new JSONArray();
            for (Object it : d.getJSONArray("items")) {
                JSONArray a = (JSONArray) it;
                items.add(obj("id", a.getString(0), "name", a.getString(1), "parent_id", d.getString("id"),
                        "weight", a.size() > 2 ? a.getIntValue(2) : items.size() + 1));
                s.dictNames.put(a.getString(0), a.getString(1));
            }
            d.put("items", items);
            s.dicts.put(d.getString("code"), d);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            int id = u.getIntValue("userId");
            Rel rel = s.rel(id);
            rel.follow.addAll(ints(u.remove("follows")));
            rel.like.addAll(ints(u.remove("likes")));
            rel.black.addAll(ints(u.remove("blacklist")));
            for (int f : ints(u.remove("friends"))) s.befriend(id, f, now);
            int order = 0;
            for (Object p : list(u.remove("photos"))) s.addMedia(id, "photo", (String) p, null, "", ++order, now);
            for (Object v : list(u.remove("videos"))) {
                JSONObject vj = (JSONObject) v;
                s.addMedia(id, "video", vj.getString("url"), vj.getString("poster"), vj.getString("remark"), 0, now);
            }
            if (u.get("birthday") instanceof String) {
                u.put("birthday", LocalDate.parse(u.getString("birthday")).atStartOfDay(ZONE).toEpochSecond());
            }
            u.putIfAbsent("status", 1);
            u.putIfAbsent("createTime", now - 86400L * 30);
            u.putIfAbsent("inviteCode", "ZY" + id);
            u.putIfAbsent("matchMaking", new JSONObject(true));
            if (u.getBooleanValue("idcardAudit")) {   // a verified user has a passed real-name record
                u.putIfAbsent("auth", obj("userId", id, "verifyType", 1, "applied", 1, "status", 1, "realName", u.getString("name"),
                        "avatarUrl", u.getString("avatarUrl"), "realTimePhotoUrl", base + "/files/seed_" + id + "_face.jpg",
                        "createTime", now - 86400L * 20, "passTime", now - 86400L * 20, "remark", "认证通过"));
            }
            s.users.put(id, u);
        }
        for (Object o : seed.getJSONArray("banners")) s.banners.add((JSONObject) o);
        for (Object o : seed.getJSONArray("rooms")) {
            JSONObject r = (JSONObject) o;
            r.putIfAbsent("pending", new JSONArray());
            r.putIfAbsent("createTime", now - 86400L * 10);
            s.rooms.put(r.getString("id"), r);
        }
        for (Object o : seed.getJSONArray("activities")) {
            JSONObject a = (JSONObject) o;
            long begin = LocalDate.now(ZONE).plusDays(a.getIntValue("beginInDays"))
                    .atTime(a.getIntValue("startHour"), 0).atZone(ZONE).toEpochSecond();
            a.put("partyBegin", begin);
            a.put("partyEnd", begin + 3600L * a.getIntValue("hours"));
            a.put("createTime", now - 86400L * 20);
            s.activities.put(a.getIntValue("id"), a);
        }
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject so = (JSONObject) o;
            JSONObject a = s.activities.get(so.getIntValue("partyId"));
            JSONObject ord = s.newOrder(s.users.get(so.getIntValue("userId")), a, ticket(a, so.getIntValue("ticketId")),
                    so.getString("realName"), so.getString("idNumber"));
            long paid = a.getLongValue("partyBegin") - 86400L * 3;
            ord.putAll(obj("createTime", paid, "payTime", paid, "payStatus", 1, "payType", 3));
            ord.putAll(so.getJSONObject("state"));
            if (ord.getIntValue("checkInStatus") == 1) {
                // checked in at the door, checkInMinutes after the party began
                ord.put("checkInTime", a.getLongValue("partyBegin") + 60L * so.getIntValue("checkInMinutes"));
            }
        }
        for (Object o : seed.getJSONArray("dates")) {
            DateApi.newDate(s, ((JSONObject) o).getIntValue("applyUserId"), ((JSONObject) o).getIntValue("recipientUserId"), now - 3600);
        }
        for (Object o : seed.getJSONArray("moments")) {
            JSONObject m = (JSONObject) o;
            m.put("messageId", String.valueOf(s.nextId()));
            m.put("time", now - 86400L * m.getIntValue("daysAgo"));
            s.moments.add(0, m);
        }
        for (Object o : seed.getJSONArray("companies")) s.companies.put(((JSONObject) o).getIntValue("companyId"), (JSONObject) o);
        for (Object o : seed.getJSONArray("apps")) s.apps.add((JSONObject) o);
        for (Object o : seed.getJSONArray("badwords")) s.badwords.add((String) o);
        for (Object o : seed.getJSONArray("wechat")) s.wechat.put(((JSONObject) o).getString("openid"), (JSONObject) o);
        return s;
    }

    /** seed.json: -Dstub.server.seed=path, else stubs/server/seed.json from the working dir, else the classpath. */
    private static String readSeed() throws IOException {
        String prop = System.getProperty("stub.server.seed");
        for (String path : new String[]{prop, "stubs/server/seed.json", "seed.json"}) {
            if (path != null && new File(path).isFile()) {
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            }
        }
        for (String res : new String[]{"/stub/server/seed.json", "/seed.json"}) {
            try (InputStream in = Store.class.getResourceAsStream(res)) {
                if (in == null) continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("seed.json not found (set -Dstub.server.seed=/path/to/stubs/server/seed.json)");
    }

    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (JSONArray) o;
    }

    private static List<Integer> ints(Object o) {
        List<Integer> out = new ArrayList<>();
        for (Object x : list(o)) out.add(((Number) x).intValue());
        return out;
    }

    // ---- small helpers -------------------------------------------------------------------------

    /** An ordered JSONObject from key, value, key, value, ... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Copies the named keys of src into dst. */
    static JSONObject copy(JSONObject src, JSONObject dst, String... keys) {
        for (String k : keys) dst.put(k, src.get(k));
        return dst;
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomCode(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return sb.toString();
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static int uid(JSONObject u) {
        return u.getIntValue("userId");
    }

    static String today() {
        return LocalDate.now(ZONE).toString();
    }

    static int age(long birthday) {
        if (birthday == 0) return 0;
        LocalDate b = Instant.ofEpochSecond(birthday).atZone(ZONE).toLocalDate();
        return Period.between(b, LocalDate.now(ZONE)).getYears();
    }

    static String timeTips(JSONObject a) {
        ZonedDateTime b = Instant.ofEpochSecond(a.getLongValue("partyBegin")).atZone(ZONE);
        ZonedDateTime e = Instant.ofEpochSecond(a.getLongValue("partyEnd")).atZone(ZONE);
        DateTimeFormatter d = DateTimeFormatter.ofPattern("MM月dd日 HH:mm"), t = DateTimeFormatter.ofPattern("HH:mm");
        return b.format(d) + "-" + (b.toLocalDate().equals(e.toLocalDate()) ? e.format(t) : e.format(d));
    }

    static <T> List<T> page(List<T> all, Req r, int defSize) {
        int size = r.i("pageSize", defSize);
        if (size <= 0) size = defSize;
        int idx = Math.max(1, r.i("pageIndex", 1));
        long from = (long) (idx - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static <T> List<T> filter(Collection<T> all, Predicate<T> p) {
        return all.stream().filter(p).collect(Collectors.toList());
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    String dictName(Object id) {
        return id == null ? "" : dictNames.getOrDefault(String.valueOf(id), "");
    }

    boolean inDict(String code, Object id) {
        JSONObject d = dicts.get(code);
        if (d == null || id == null) return false;
        for (Object o : d.getJSONArray("items")) if (((JSONObject) o).getString("id").equals(String.valueOf(id))) return true;
        return false;
    }

    /** Banned words found in text (empty = passes). */
    List<String> badwordsIn(String text) {
        return text == null ? new ArrayList<>() : filter(badwords, text::contains);
    }

    void checkText(String text) {
        List<String> bad = badwordsIn(text);
        if (!bad.isEmpty()) throw ApiError.fail("内容包含敏感词：" + String.join(",", bad));
    }

    String newToken(JSONObject u) {
        String t = md5(uid(u) + ":" + System.nanoTime() + ":" + RND.nextLong());
        tokens.put(t, uid(u));
        return t;
    }

    // ---- money ---------------------------------------------------------------------------------

    /** Adds (or with a negative delta takes) coins; fails without change when too few. */
    void coins(JSONObject u, int delta, String desc) {
        int c = u.getIntValue("coins") + delta;
        if (c < 0) throw ApiError.fail("真约币不足");
        u.put("coins", c);
        record(u, 1, delta, desc);
    }

    /** Adds (or takes) wallet money (yuan); fails without change when too little. */
    void wallet(JSONObject u, double delta, String desc) {
        double b = round2(u.getDoubleValue("balance") + delta);
        if (b < 0) throw ApiError.fail("零钱余额不足");
        u.put("balance", b);
        record(u, 2, delta, desc);
    }

    private void record(JSONObject u, int moneyType, double money, String desc) {
        records.add(obj("userId", uid(u), "moneyType", moneyType, "money", money, "desc", desc, "time", now()));
    }

    /** Wallet payments: secret = md5(md5(time[+amount]) + userId + access_token + md5(payPassword)). */
    void checkPaySecret(JSONObject u, Req r, String amount) {
        String pwd = u.getString("payPassword");
        if (pwd == null || pwd.isEmpty()) throw ApiError.fail("请先设置支付密码");
        String time = r.need("time"), secret = r.need("secret");
        String tail = uid(u) + r.s("access_token") + payPasswordMd5(pwd);
        if (!secret.equalsIgnoreCase(md5(md5(time + (amount == null ? "" : amount)) + tail))
                && !secret.equalsIgnoreCase(md5(md5(time) + tail))) {
            throw ApiError.fail("支付密码错误");
        }
    }

    /** The MD5 hex of a stored pay password: the seed keeps it in plain text, payPasswordUpdateUrl as MD5 hex. */
    static String payPasswordMd5(String pwd) {
        return pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : md5(pwd);
    }

    /** What the client needs to open the payment app; the payment stays unpaid. */
    JSONObject payAnswer(JSONObject pay, int payType) {
        String id = pay.getString("id");
        String amount = String.format("%.2f", pay.getDoubleValue("amount"));
        if (payType == 1) {
            String info = "app_id=stub_alipay_app&biz_content={\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"" + pay.getString("subject") + "\"}&method=alipay.trade.app.pay&out_trade_no=" + id
                    + "&total_amount=" + amount + "&timestamp=" + now();
            // The sign here is the MD5 hex of the unencoded order string, with no sign_type field
            // and no URL encoding of the values. Alipay's alipay.trade.app.pay order string
            // instead carries a sign_type (RSA2 or RSA) and a signature made with the merchant's
            // private key, so a real Alipay SDK would reject this order string.
            return obj("orderInfo", info + "&sign=" + md5(info), "orderId", id);
        }
        String nonce = randomCode("abcdefghijklmnopqrstuvwxyz0123456789", 16), ts = String.valueOf(now());
        // WeChat Pay's APP signature appends "&key=" and the merchant API key to the sorted
        // parameter string before hashing; this stub hashes the parameters alone. It also uses the
        // payment's own id as prepayid and fixed appid and partnerid values, where WeChat Pay
        // would issue the prepay id from its own order.
        String sign = md5("appid=wx_stub_appid&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + id + "&timestamp=" + ts).toUpperCase();
        return obj("appId", "wx_stub_appid", "partnerId", "1900000109", "prepayId", id, "nonceStr", nonce, "timeStamp", ts,
                "sign", sign, "orderId", id);
    }

    JSONObject newPayment(JSONObject u, String kind, double amount, String subject, int payType) {
        JSONObject pay = obj("id", "P" + nextId(), "kind", kind, "userId", uid(u), "amount", round2(amount),
                "subject", subject, "payType", payType, "status", 0, "createTime", now());
        payments.put(pay.getString("id"), pay);
        return pay;
    }

    /** The test hook behind ApiServer.markPaid. */
    boolean markPaid(String id) {
        JSONObject pay = payments.get(id);
        if (pay == null) {
            for (JSONObject p : payments.values()) {
                if (p.getIntValue("status") == 0 && String.valueOf(p.getIntValue("orderId")).equals(id)) pay = p;
            }
        }
        if (pay == null || pay.getIntValue("status") != 0) return false;
        JSONObject u = users.get(pay.getIntValue("userId"));
        if ("coin".equals(pay.getString("kind"))) {
            coins(u, pay.getIntValue("coins"), "充值真约币");
        } else {
            JSONObject ord = orders.get(pay.getIntValue("orderId"));
            if (ord == null || ord.getIntValue("status") != -9) return false;
            double pocket = pay.getDoubleValue("pocket");
            if (pocket > 0) wallet(u, -Math.min(pocket, u.getDoubleValue("balance")), "活动报名（零钱部分）");
            payOrder(ord, pay.getIntValue("payType"));
        }
        pay.put("status", 1);
        pay.put("payTime", now());
        return true;
    }

    // ---- activity orders (shared with markPaid) ------------------------------------------------

    static JSONObject ticket(JSONObject a, int ticketId) {
        for (Object o : a.getJSONArray("tickets")) {
            if (((JSONObject) o).getIntValue("ticketId") == ticketId) return (JSONObject) o;
        }
        throw ApiError.fail("票种不存在");
    }

    JSONObject newOrder(JSONObject u, JSONObject a, JSONObject t, String realName, String idNumber) {
        int id = nextId();
        int n = 1 + (int) orders.values().stream().filter(x -> x.getIntValue("partyId") == a.getIntValue("id")).count();
        JSONObject o = obj("orderId", id, "orderNo", "ZY" + id, "partyId", a.getIntValue("id"), "ticketId", t.getIntValue("ticketId"),
                "userId", uid(u), "realName", realName, "idNumber", idNumber, "money", t.getDoubleValue("price"), "status", -9,
                "payStatus", 0, "createTime", now(), "regNumber", String.format("A%d-%03d", a.getIntValue("id"), n));
        orders.put(id, o);
        return o;
    }

    /** Paid: status 0 (waiting for review) when the ticket needs it, else 1 (valid ticket). */
    void payOrder(JSONObject ord, int payType) {
        JSONObject t = ticket(activities.get(ord.getIntValue("partyId")), ord.getIntValue("ticketId"));
        ord.putAll(obj("status", t.getBooleanValue("needVerify") ? 0 : 1, "payStatus", 1, "payType", payType, "payTime", now()));
    }

    // ---- relations -----------------------------------------------------------------------------

    Rel rel(int id) {
        return rels.computeIfAbsent(id, k -> new Rel());
    }

    void befriend(int a, int b, long time) {
        rel(a).friends.put(b, obj("createTime", time));
        rel(b).friends.put(a, obj("createTime", time));
        rel(a).requests.remove(b);
        rel(b).requests.remove(a);
    }

    boolean isFriend(int a, int b) {
        return rel(a).friends.containsKey(b);
    }

    int count(Predicate<Rel> p) {
        return (int) users.keySet().stream().filter(id -> p.test(rel(id))).count();
    }

    static boolean isStaff(JSONObject u) {
        return u.get("employee") != null || u.getIntValue("userType") == 2;
    }

    static boolean empType(JSONObject u, String type) {
        JSONObject e = u.getJSONObject("employee");
        return e != null && "14000".equals(e.getString("entUserId")) && split(e.getString("empTypes")).contains(type);
    }

    /** May viewer see u in discovery lists? */
    boolean visible(JSONObject u, JSONObject viewer) {
        int id = uid(u), me = uid(viewer);
        return id != me && u.getIntValue("status") == 1 && !isStaff(u) && !rel(me).shield.contains(id)
                && !rel(me).black.contains(id) && !rel(id).black.contains(me);
    }

    int friendShipMode(int viewer, int id) {
        return rel(viewer).black.contains(id) ? -1 : isFriend(viewer, id) ? 2 : 0;
    }

    // ---- views ---------------------------------------------------------------------------------

    /** The app's User bean; private fields only for the user himself (telephone and real name also for staff). */
    JSONObject userView(JSONObject u, JSONObject viewer) {
        int id = uid(u), me = viewer == null ? 0 : uid(viewer);
        boolean self = id == me;
        JSONObject o = copy(u, obj("userId", String.valueOf(id), "nickname", u.getString("nickname")),
                "avatarUrl", "sex", "birthday", "single", "maritalStatus", "height", "educationBackground", "profession",
                "monthlySalary", "hobbies", "provinceId", "cityId", "workAreaProvinceId", "workAreaCityId", "description",
                "status", "userType", "employee");
        o.putAll(obj("idcardAudit", u.getBooleanValue("idcardAudit"), "fansCount", count(r -> r.follow.contains(id)),
                "total_thumbs_up", count(r -> r.like.contains(id)), "matchMaking", matchMakingView(u)));
        if (self || (viewer != null && isStaff(viewer))) o.putAll(obj("telephone", u.getString("telephone"), "name", u.getString("name")));
        if (self) {
            o.putAll(obj("name", u.getString("name"), "idcard", u.getString("idcard"), "balance", u.getDoubleValue("balance"),
                    "zyCoin", u.getIntValue("coins"), "myInviteCode", u.getString("inviteCode")));
        } else if (viewer != null) {
            Rel mine = rel(me);
            int mode = friendShipMode(me, id);
            o.putAll(obj("has_thumbs_up", mine.like.contains(id), "has_concerned", mine.follow.contains(id), "friend_ship_mode", mode));
            if (mode != 0) {
                JSONObject fr = mine.friends.get(id);
                o.put("friends", obj("userId", String.valueOf(me), "toUserId", String.valueOf(id), "toNickName", u.getString("nickname"),
                        "remarkName", fr == null ? null : fr.getString("remarkName"), "createTime", fr == null ? now() : fr.getLongValue("createTime"),
                        "blacklist", mode == -1 ? 1 : 0, "status", mode, "chatRecordTimeOut", -1));
            }
        }
        return o;
    }

    JSONObject matchMakingView(JSONObject u) {
        JSONObject m = u.getJSONObject("matchMaking");
        JSONObject o = new JSONObject(true);
        o.putAll(m);
        o.putIfAbsent("love_declaration", ""); // an unset text is answered ""
        o.putIfAbsent("mate_requirement", "");
        for (String k : new String[]{"company_type", "housing", "car", "health", "zodiac"}) {
            o.put("tips_" + k, dictName(m.get(k)));
        }
        List<Integer> disp = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String x : split(m.getString("disposition"))) {
            disp.add(Integer.valueOf(x));
            names.add(dictName(x));
        }
        o.put("disposition", disp);
        o.put("tips_disposition", String.join(",", names));
        o.put("dataCompleted4BlindDate", m.getIntValue("weight") > 0 && m.getIntValue("hukou_city") > 0 && !disp.isEmpty()
                && Arrays.stream(new String[]{"company_type", "housing", "car", "health", "zodiac"}).allMatch(k -> m.get(k) != null));
        return o;
    }

    /** UserListBean. lat NaN = no distance. */
    JSONObject listUserView(JSONObject u, double lat, double lng) {
        int stick = stickCoin(u);
        return copy(u, obj("userId", String.valueOf(uid(u)), "nickname", u.getString("nickname"), "age", age(u.getLongValue("birthday")),
                "single", u.getIntValue("single") == 1, "idcardAudit", u.getBooleanValue("idcardAudit"), "selfRecommendCostCoin", stick,
                "top", stick > 0, "distance", Double.isNaN(lat) ? 0 : (int) distance(u, lat, lng)),
                "avatarUrl", "sex", "height", "educationBackground", "profession", "provinceId", "cityId");
    }

    /** MyFollow.ListBean, seen by viewer. */
    JSONObject followView(JSONObject u, int viewer) {
        int id = uid(u);
        JSONObject fr = rel(viewer).friends.get(id);
        return obj("id", id, "userId", String.valueOf(id), "nickname", u.getString("nickname"), "idcardAudit", u.getBooleanValue("idcardAudit"),
                "avatarUrl", u.getString("avatarUrl"), "remarkName", fr == null ? null : fr.getString("remarkName"),
                "friend_ship_mode", friendShipMode(viewer, id), "sex", u.getIntValue("sex"));
    }

    /** MyPhotoBean, or MeetPhotoBean (owner and social counters) when viewer is given. */
    JSONObject mediaView(JSONObject m, JSONObject viewer) {
        JSONObject o = copy(m, new JSONObject(true), "id", "url", "poster", "remark", "ordering");
        if (viewer != null) {
            JSONObject u = users.get(m.getIntValue("userId"));
            int id = uid(u);
            JSONObject asset = obj("fansCount", count(r -> r.follow.contains(id)), "has_concerned", rel(uid(viewer)).follow.contains(id),
                    "has_thumbs_up", rel(uid(viewer)).like.contains(id), "total_thumbs_up", count(r -> r.like.contains(id)),
                    "transmit_count", m.getIntValue("transmit_count"));
            o.putAll(obj("userId", String.valueOf(id), "age", String.valueOf(age(u.getLongValue("birthday"))), "nickname", u.getString("nickname"),
                    "sex", u.getIntValue("sex"), "avatarUrl", u.getString("avatarUrl"), "idcardAudit", u.getBooleanValue("idcardAudit"),
                    "asset", asset));
        }
        return o;
    }

    JSONObject addMedia(int userId, String type, String url, String poster, String remark, int ordering, long time) {
        JSONObject m = obj("id", nextId(), "userId", userId, "type", type, "url", url, "poster", poster,
                "remark", remark == null ? "" : remark, "ordering", ordering, "createTime", time);
        media.add(m);
        return m;
    }

    List<JSONObject> mediaOf(int userId, String type) {
        return filter(media, m -> m.getIntValue("userId") == userId && type.equals(m.getString("type")));
    }

    /** Coins per day while the user's self-promotion ("置顶") runs, else 0. */
    static int stickCoin(JSONObject u) {
        return u.getLongValue("stickEnd") > now() ? u.getIntValue("stickCoin") : 0;
    }

    static double distance(JSONObject u, double lat, double lng) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(u.getDoubleValue("latitude"));
        double dLa = la2 - la1, dLo = Math.toRadians(u.getDoubleValue("longitude") - lng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- files ---------------------------------------------------------------------------------

    FileEntry putFile(String name, String type, byte[] data, int owner) {
        if (type == null || type.startsWith("application/octet-stream")) {
            String guess = java.net.URLConnection.guessContentTypeFromName(name);
            type = guess != null ? guess : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        }
        FileEntry f = new FileEntry(name, type, data, owner);
        files.put(name, f);
        return f;
    }

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    /** A stored file's name, from one of our /files/ URLs (null if not ours or missing). */
    FileEntry fileOf(String url) {
        String prefix = base + "/files/";
        return url != null && url.startsWith(prefix) ? files.get(url.substring(prefix.length())) : null;
    }

    static String safeName(String name) {
        String n = name == null ? "file" : name.replaceAll("[^\\w.-]", "_");
        return n.length() > 60 ? n.substring(n.length() - 60) : n;
    }
}
