/*
 * Stand-in for the app's API server: video dates arranged by matchmakers (红娘).
 *
 * A date order goes: applied (orderStatus 0) -> the order manager (employee type 1) rejects it
 * (-1, coins refunded) or assigns a matchmaker (orderStatus 1, serviceStatus 0) -> the matchmaker
 * (employee type 2) arranges it, which opens the date room (serviceStatus 1) -> the matchmaker
 * records success (9) or failure (-9) for both statuses.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static stub.server.ApiError.fail;
import static stub.server.Store.now;
import static stub.server.Store.obj;
import static stub.server.Store.uid;

final class DateApi {
    static final int PRICE = 100;

    private DateApi() {
    }

    static void register(ApiServer srv) {
        Store s = srv.store;

        // the plain values of the app's config: the dates in progress and the fee on a shared ticket
        srv.route("configUrl", r -> obj("datingCount", s.dates.values().stream()
                        .filter(d -> d.getIntValue("orderStatus") == 0 || d.getIntValue("orderStatus") == 1).count(),
                "sharedOrderSetting", ActivityApi.PLATFORM_FEE));
        srv.route("videoDateApplyUrl", r -> {
            JSONObject me = r.user(), to = r.target("targetUserId");
            if (me == to) throw fail("不能和自己约见");
            if (!me.getBooleanValue("idcardAudit")) throw fail("你还没认证，不能使用约见功能");
            if (to.getIntValue("status") != 1) throw fail("对方账号状态异常");
            for (JSONObject d : s.dates.values()) {
                int st = d.getIntValue("orderStatus");
                boolean pair = (d.getIntValue("applyUserId") == uid(me) && d.getIntValue("recipientUserId") == uid(to))
                        || (d.getIntValue("applyUserId") == uid(to) && d.getIntValue("recipientUserId") == uid(me));
                if (pair && (st == 0 || st == 1)) throw fail("你们已有进行中的约见申请");
            }
            s.coins(me, -PRICE, "申请红娘约见");
            return obj("id", "", "name", newDate(s, uid(me), uid(to), now()).getString("title"), "isVideoMatchGroup", true);
        });
        // mode 5: my dates (arranged or finished)
        srv.route("dateOrderListUrl", r -> {
            int me = uid(r.user());
            List<JSONObject> mine = Store.filter(s.dates.values(), d -> (d.getIntValue("applyUserId") == me
                    || d.getIntValue("recipientUserId") == me) && Arrays.asList(1, 9, -9).contains(d.getIntValue("orderStatus")));
            return dateList(s, mine, r, "orderStatus");
        });
        // mode 1: order manager, filtered by orderStatus; mode 2: my matchmaker tasks, by serviceStatus
        srv.route("DATE_ORDER_LIST", r -> {
            JSONObject me = r.user();
            boolean manage = r.i("mode", 1) == 1;
            staff(me, manage ? "1" : "2");
            String key = manage ? "orderStatus" : "serviceStatus";
            List<JSONObject> set = Store.filter(s.dates.values(), d -> manage || d.getIntValue("serviceUserId") == uid(me));
            JSONObject out = dateList(s, Store.filter(set, d -> !r.has(key) || d.getIntValue(key) == r.i(key, 0)), r, key);
            out.put("countMap", countMap(set, key));
            return out;
        });
        srv.route("MATCHMAKER_LIST", r -> {
            staff(r.user(), "1");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : s.users.values()) {
                if (!Store.empType(u, "2")) continue;
                out.add(obj("empUserId", String.valueOf(uid(u)), "empNickName", u.getString("nickname"), "avatarUrl", u.getString("avatarUrl"),
                        "dateCountsMap", countMap(Store.filter(s.dates.values(), d -> d.getIntValue("serviceUserId") == uid(u)), "serviceStatus")));
            }
            return Store.page(out, r, 100);
        });
        srv.route("DATE_ASSIGN_MATCHMAKER", r -> {
            JSONObject me = staff(r.user(), "1");
            JSONObject d = date(s, r);
            if (d.getIntValue("orderStatus") != 0) throw fail("该约见已处理");
            JSONObject mm = r.target("serviceUserId");
            if (!Store.empType(mm, "2")) throw fail("该用户不是红娘");
            d.putAll(obj("orderStatus", 1, "serviceStatus", 0, "serviceUserId", uid(mm), "distributeTime", now(), "waitingDistribute", false));
            examine(d, me, 1, "");
            log(d, me, 1, "分配红娘", "分配给" + mm.getString("nickname"), null);
            return new JSONObject();
        });
        srv.route("dateApplyUrl", r -> {
            JSONObject me = staff(r.user(), "1");
            JSONObject d = date(s, r);
            if (d.getIntValue("orderStatus") != 0) throw fail("该约见已处理");
            String reason = r.need("reason");
            d.putAll(obj("orderStatus", -1, "serviceStatus", -1));
            examine(d, me, -1, reason);
            log(d, me, 2, "拒绝约见", reason, null);
            s.coins(s.users.get(d.getIntValue("applyUserId")), d.getIntValue("payAmount"), "约见申请未通过退回");
            return new JSONObject();
        });
        srv.route("DATE_ARRANGE", r -> {
            JSONObject me = staff(r.user(), "2");
            JSONObject d = date(s, r);
            if (d.getIntValue("serviceUserId") != uid(me)) throw fail("这不是你的约见任务");
            if (d.getIntValue("orderStatus") != 1 || d.getIntValue("serviceStatus") != 0) throw fail("该约见已安排");
            String id = String.valueOf(s.nextId());
            JSONArray members = new JSONArray();
            members.addAll(Arrays.asList(uid(me), d.getIntValue("applyUserId"), d.getIntValue("recipientUserId")));
            s.rooms.put(id, obj("id", id, "jid", "date" + id, "name", d.getString("title"), "ownerId", uid(me), "category", 0,
                    "desc", "一对一私密约会室", "poster", me.getString("avatarUrl"), "isNeedVerify", 1, "enableNonRealName", false,
                    "isVideoMatchGroup", true, "members", members, "pending", new JSONArray(), "createTime", now()));
            d.putAll(obj("chatRoomId", Integer.parseInt(id), "chatRoomCreateResult", true, "serviceStatus", 1, "contractorUID", uid(me)));
            log(d, me, 3, "安排约见", "红娘已创建约会室", null);
            return dateView(s, d);
        });
        srv.route("dateResultUrl", r -> {
            JSONObject me = staff(r.user(), "2");
            JSONObject d = date(s, r);
            if (d.getIntValue("serviceUserId") != uid(me)) throw fail("这不是你的约见任务");
            if (d.getIntValue("serviceStatus") != 1) throw fail("约见尚未安排或已结束");
            String remark = r.need("remark");
            if (remark.length() > 200) throw fail("内容不能超过200字");
            int result = r.i("result", -1);
            if (result != 0 && result != 1) throw fail("result 参数错误");
            int st = result == 1 ? 9 : -9;
            d.putAll(obj("orderStatus", st, "serviceStatus", st, "finishTime", now()));
            log(d, me, 4, result == 1 ? "约见成功" : "约见失败", remark, Store.split(r.s("images")));
            return new JSONObject();
        });
    }

    static JSONObject newDate(Store s, int apply, int recipient, long time) {
        JSONObject a = s.users.get(apply), b = s.users.get(recipient);
        JSONObject d = obj("id", s.nextId(), "title", a.getString("nickname") + "与" + b.getString("nickname") + "的约见",
                "applyUserId", apply, "recipientUserId", recipient, "applyTime", time, "orderStatus", 0, "serviceStatus", 0,
                "serviceUserId", 0, "examineStatus", 0, "moneyType", 1, "payAmount", PRICE, "waitingDistribute", true,
                "logs", new JSONArray());
        log(d, a, 0, "申请约见", "申请与" + b.getString("nickname") + "约见", null);
        s.dates.put(d.getIntValue("id"), d);
        return d;
    }

    private static JSONObject staff(JSONObject u, String type) {
        if (!Store.empType(u, type)) throw fail("没有权限");
        return u;
    }

    private static JSONObject date(Store s, Req r) {
        JSONObject d = s.dates.get(r.needInt("dateId"));
        if (d == null) throw fail("约见不存在");
        return d;
    }

    private static void examine(JSONObject d, JSONObject by, int status, String reason) {
        d.putAll(obj("examineStatus", status, "examineReason", reason, "examineDate", now(), "examineByUserId", uid(by),
                "examineUserNickName", by.getString("nickname")));
    }

    /** Logs newest first: the app shows logs[0] as the result of a finished date. */
    private static void log(JSONObject d, JSONObject by, int type, String title, String remark, List<String> attachments) {
        d.getJSONArray("logs").add(0, obj("id", d.getJSONArray("logs").size() + 1, "onlineDateId", d.getIntValue("id"), "type", type,
                "title", title, "remark", remark, "createTime", now(), "userId", uid(by), "userNickName", by.getString("nickname"),
                "attachments", attachments == null ? new ArrayList<String>() : attachments, "serviceLog", Store.isStaff(by)));
    }

    private static JSONObject countMap(List<JSONObject> set, String key) {
        JSONObject m = new JSONObject(true);
        Object[][] kinds = {{"status_new", 0, "新约会"}, {"status_normal", 1, "服务中"}, {"status_success", 9, "成功"},
                {"status_fail", -9, "失败"}, {"status_deny", -1, "拒绝"}};
        for (Object[] k : kinds) {
            m.put((String) k[0], obj("count", set.stream().filter(d -> d.getIntValue(key) == (Integer) k[1]).count(),
                    "key", k[0], "name", k[2], "status", k[1]));
        }
        return m;
    }

    private static JSONObject dateList(Store s, List<JSONObject> all, Req r, String key) {
        List<JSONObject> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong((JSONObject d) -> -d.getLongValue("applyTime")).thenComparingInt(d -> -d.getIntValue("id")));
        return obj("countMap", countMap(all, key), "list", Store.page(sorted, r, 20).stream().map(d -> dateView(s, d)).collect(Collectors.toList()));
    }

    /** DateOrderBean.ListBean. */
    private static JSONObject dateView(Store s, JSONObject d) {
        JSONObject v = new JSONObject(true);
        v.putAll(d);
        JSONObject a = s.users.get(d.getIntValue("applyUserId")), b = s.users.get(d.getIntValue("recipientUserId"));
        JSONObject m = s.users.get(d.getIntValue("serviceUserId"));
        v.putAll(obj("applyUserNickName", a.getString("nickname"), "applyUserAvatar", a.getString("avatarUrl"),
                "targetUserNickName", b.getString("nickname"), "targetUserAvatar", b.getString("avatarUrl"),
                "serviceUserNickName", m == null ? "" : m.getString("nickname")));
        return v;
    }
}
