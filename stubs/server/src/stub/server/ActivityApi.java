/*
 * Stand-in for the app's API server: activities (parties), banners, tickets and their orders:
 * sign-up and payment, refund, rating, check-in, organiser tools and shared-activity commissions.
 *
 * Order status: -9 unpaid, 0 paid and waiting for review, 1 valid ticket, 2 attended, 14 expired
 * (not attended), -1 rejected, -2 rejected and refunded, -3 cancelled and refunded.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static stub.server.ApiError.fail;
import static stub.server.Store.now;
import static stub.server.Store.obj;
import static stub.server.Store.uid;

/**
 * Registers route handlers on the ApiServer for activity browsing, ticket sign-up and payment,
 * order lists, refunds, ratings, organiser controls, ticket check-in, ID-card lookup and invite
 * commissions. Each handler reads request fields through Req, reads or changes the activity,
 * order, user and banner JSON objects held in the Store, and returns a JSON result or throws
 * through fail. Status checks mostly use derived values: effStatus treats a running or paused
 * activity whose end time has passed as ended (2), and effOrderStatus turns a pending or valid
 * order of an ended activity into 2 if checked in, else 14. Both payment routes go through
 * prepareOrder, which rejects a second paid ticket and otherwise reuses the buyer's unpaid order
 * for the activity or creates one. Lists are sorted and paged 20 at a time. A settlement worked
 * through the code: 100 paid at a promoteCommission of 10 gives 100 × 95/100 × 10/100 = 9.5.
 */
final class ActivityApi {
    static final Set<Integer> PAID = new HashSet<>(Arrays.asList(0, 1, 2, 14));
    /** The platform's fee on a shared ticket, in percent (the app's sharedOrderSetting). */
    static final int PLATFORM_FEE = 5;

    private ActivityApi() {
    }

    static void register(ApiServer srv) {
        Store s = srv.store;

        // ---- browsing ----
        for (String f : new String[]{"activitiesListUrl", "activityListUrl", "activitySearchUrl", "requestGardenActivitiesUrl"}) {
            srv.route(f, r -> {
                JSONObject me = r.user();
                Set<Integer> st = statuses(r.s("status", "requestGardenActivitiesUrl".equals(f) ? "1" : "1,2"));
                String kw = r.s("keyword", "");
                List<JSONObject> all = Store.filter(s.activities.values(), a -> effStatus(a) >= -1
                        && (kw.isEmpty() || a.getString("title").contains(kw) || a.getString("cityName").contains(kw)));
                return activities(s, all, st, r, me);
            });
        }
        srv.route("activityDetailUrl", r -> activityView(s, activity(s, r.needInt("id")), r.user()));
        srv.route("partyDetailUrl", r -> activityView(s, activity(s, r.needInt("id")), r.user()));
        for (String f : new String[]{"bannerListUrl", "commonBannerUrl"}) {
            srv.route(f, r -> {
                String code = r.s("code", "party-banner");
                return Store.filter(s.banners, b -> code.equals(b.getString("code")) && b.getBooleanValue("enabled"));
            });
        }

        // ---- sign-up and payment ----
        srv.route("partyBalancePayUrl", r -> {
            JSONObject u = r.user();
            double price = Store.ticket(activity(s, r.needInt("partyId")), r.needInt("ticketId")).getDoubleValue("price");
            s.checkPaySecret(u, r, String.valueOf(price));
            if (u.getDoubleValue("balance") < price) throw fail("零钱余额不足");
            JSONObject ord = prepareOrder(s, r, u);
            s.wallet(u, -ord.getDoubleValue("money"), "活动报名");
            s.payOrder(ord, 3);
            return new JSONObject();
        });
        srv.route("partyOrderPayUrl", r -> {
            JSONObject u = r.user();
            int payType = r.needInt("payType");
            if (payType != 1 && payType != 2) throw fail("不支持的支付方式");
            JSONObject ord = prepareOrder(s, r, u);
            double price = ord.getDoubleValue("money");
            if (price <= 0) throw fail("免费门票请直接用零钱报名");
            double pocket = r.i("usingPocketMoney", 0) == 1 ? u.getDoubleValue("balance") : 0;
            if (pocket >= price) throw fail("零钱余额足够，请直接使用零钱支付");
            JSONObject a = s.activities.get(ord.getIntValue("partyId"));
            JSONObject pay = s.newPayment(u, "party", price - pocket, a.getString("title"), payType);
            pay.put("orderId", ord.getIntValue("orderId"));
            pay.put("pocket", pocket);
            ord.put("orderNo", pay.getString("id"));
            return s.payAnswer(pay, payType);
        });

        // ---- my orders ----
        srv.route("activityOrderListUrl", r -> {
            JSONObject me = r.user();
            Set<Integer> st = statuses(r.s("status", ""));
            if (r.has("partyId")) {
                JSONObject a = activity(s, r.needInt("partyId"));
                organiser(a, me);
                List<JSONObject> base = Store.filter(s.orders.values(), o -> o.getIntValue("partyId") == a.getIntValue("id")
                        && (st.isEmpty() ? PAID.contains(effOrderStatus(s, o)) : st.contains(effOrderStatus(s, o))));
                JSONObject counts = obj("total", base.size(), "male", base.stream().filter(o -> buyer(s, o).getIntValue("sex") == 1).count(),
                        "female", base.stream().filter(o -> buyer(s, o).getIntValue("sex") == 0).count(),
                        "checkIn", base.stream().filter(o -> o.getIntValue("checkInStatus") == 1).count());
                List<JSONObject> shown = Store.filter(base, o -> (!r.has("sex") || buyer(s, o).getIntValue("sex") == r.i("sex", 0))
                        && (!r.has("checkInStatus") || o.getIntValue("checkInStatus") == r.i("checkInStatus", 0)));
                return orderList(s, shown, r, counts, null);
            }
            return orderList(s, myOrders(s, me, st), r, null, null);
        });
        srv.route("requestActivitiesOrderUrl", r -> orderList(s, myOrders(s, r.user(), statuses(r.s("status", "1"))), r, null, null));
        srv.route("activityOrderDetailUrl", r -> {
            JSONObject me = r.user();
            JSONObject o = order(s, r);
            JSONObject a = s.activities.get(o.getIntValue("partyId"));
            if (o.getIntValue("userId") != uid(me) && !canManage(a, me)) throw fail("订单不存在");
            JSONObject u = buyer(s, o);
            JSONObject d = Store.copy(o, obj("status", effOrderStatus(s, o), "phone", u.getString("telephone")), "orderId", "regNumber",
                    "money", "realName", "idNumber", "checkInStatus", "checkInTime");
            Store.copy(a, d, "latitude", "longitude", "location", "trafficGuide", "partyEnd");
            d.putAll(obj("partyPoster", a.getString("poster"), "partyTitle", a.getString("title"), "activityTimeTips", Store.timeTips(a),
                    "ticketTitle", Store.ticket(a, o.getIntValue("ticketId")).getString("title"), "avatarUrl", u.getString("avatarUrl"),
                    "userNickName", u.getString("nickname"), "userId", uid(u), "idcardAudit", u.getBooleanValue("idcardAudit"),
                    "matchMaking", obj("sex", u.getIntValue("sex"), "birthday", u.getLongValue("birthday"))));
            return d;
        });
        srv.route("activitiesRefundUrl", r -> {
            JSONObject me = r.user();
            JSONObject o = order(s, r);
            if (o.getIntValue("userId") != uid(me)) throw fail("订单不存在");
            JSONObject a = s.activities.get(o.getIntValue("partyId"));
            int st = effOrderStatus(s, o);
            if ((st != 0 && st != 1) || o.getIntValue("checkInStatus") == 1) throw fail("该订单不能退票");
            if (!a.getBooleanValue("allowRefund") || !refundOpen(a)) throw fail("已超过退票时间");
            o.putAll(obj("status", -3, "refundReason", r.need("remark"), "refundTime", now()));
            if (o.getDoubleValue("money") > 0) s.wallet(me, o.getDoubleValue("money"), "活动退票退款");
            return new JSONObject();
        });
        srv.route("activityOrderRateUrl", r -> {
            JSONObject me = r.user();
            JSONObject o = order(s, r);
            if (o.getIntValue("userId") != uid(me)) throw fail("订单不存在");
            if (o.getIntValue("checkInStatus") != 1) throw fail("签到后才能评价");
            if (o.getIntValue("markStatus") != 0) throw fail("你已经评价过了");
            String remark = r.need("remark");
            if (remark.length() < 10) throw fail("请输入10字以上的评语或建议");
            int score = r.i("score", 3);
            if (score < -3 || score > 3) throw fail("评分无效");
            o.putAll(obj("markStatus", 1, "rateRemark", remark, "score", score));
            return "评价成功";
        });

        // ---- organiser tools ----
        srv.route("activityManageListUrl", r -> {
            JSONObject me = r.user();
            List<JSONObject> mine = Store.filter(s.activities.values(), a -> a.getIntValue("ownerId") == uid(me));
            return activities(s, mine, statuses(r.s("status", "")), r, me);
        });
        srv.route("partyStartUrl", r -> {
            JSONObject a = activity(s, r.needInt("partyId"));
            organiser(a, r.user());
            int st = effStatus(a);
            if (st != 0 && st != -1) throw fail(st == 1 ? "活动已在进行中" : "活动当前状态不能启动");
            a.put("status", 1);
            return new JSONObject();
        });
        srv.route("partyPauseUrl", r -> {
            JSONObject a = activity(s, r.needInt("partyId"));
            organiser(a, r.user());
            if (effStatus(a) != 1) throw fail("只有进行中的活动可以暂停");
            a.put("status", 0);
            return new JSONObject();
        });
        srv.route("partySignUpStateUrl", r -> {
            JSONObject a = activity(s, r.needInt("partyId"));
            organiser(a, r.user());
            String v = r.need("allowSignUp");
            if (!v.equals("true") && !v.equals("false")) throw fail("allowSignUp 参数错误");
            a.put("allowSignUp", Boolean.parseBoolean(v));
            return new JSONObject();
        });
        srv.route("ticketVerifyUrl", r -> {
            JSONObject me = r.user();
            JSONObject o = order(s, r);
            JSONObject a = s.activities.get(o.getIntValue("partyId"));
            if (!canManage(a, me)) throw fail("只有活动主办方可以验票");
            if (o.getIntValue("checkInStatus") == 1) throw fail("该门票已签到（" + o.getString("realName") + "）");
            if (effOrderStatus(s, o) != 1) throw fail("该门票无效");
            if (!r.need("realName").equals(o.getString("realName"))) throw fail("姓名与报名信息不符");
            String id = r.need("idNumber");
            if (o.getString("idNumber") != null && !o.getString("idNumber").equalsIgnoreCase(id)
                    && !id.equals(buyer(s, o).getString("telephone"))) {
                throw fail("证件号码与报名信息不符");
            }
            o.putAll(obj("checkInStatus", 1, "checkInTime", now(), "verifyStatus", 1, "verifyTime", now(),
                    "verifyRemark", "验票员：" + me.getString("nickname")));
            for (String k : new String[]{"photoHead", "photoNation", "realTimeAvatar", "birthday", "sex"}) {
                if (r.has(k)) o.put("verify_" + k, r.s(k));
            }
            return new JSONObject();
        });
        // Answers the identity whose ID-card photo this is (same file, from a real-name check); else fails.
        srv.route("idCardRecognizeUrl", r -> {
            r.user();
            Store.FileEntry f = s.fileOf(r.need("url"));
            if (f == null) throw fail("图片不存在，请重新上传");
            for (JSONObject u : s.users.values()) {
                JSONObject rec = u.getJSONObject("auth");
                if (rec == null || u.getString("idcard") == null) continue;
                Store.FileEntry front = s.fileOf(rec.getString("idcardFrontUrl"));
                if (front != null && front.md5.equals(f.md5)) {
                    String no = u.getString("idcard");
                    return obj("name", u.getString("name"), "idSerialNumber", no, "birthDay", no.length() == 18 ? no.substring(6, 14) : "",
                            "gender", no.length() == 18 && (no.charAt(16) - '0') % 2 == 1 ? "男" : "女");
                }
            }
            throw fail("未能识别身份证信息，请手动填写");
        });

        // ---- shared activities (orders of users I invited) and commissions ----
        srv.route("sharedActivityListUrl", r -> {
            JSONObject me = r.user();
            List<JSONObject> shared = Store.filter(s.activities.values(), a -> !invitedOrders(s, me, a.getIntValue("id")).isEmpty());
            JSONObject out = (JSONObject) activities(s, shared, statuses(r.s("status", "")), r, me);
            long last = r.l("lastTime", 0);
            for (Object o : out.getJSONArray("list")) {
                JSONObject item = (JSONObject) o;
                List<JSONObject> inv = invitedOrders(s, me, item.getIntValue("id"));
                JSONObject count = item.getJSONObject("count");
                count.put("invitedByMyself", inv.stream().filter(x -> PAID.contains(effOrderStatus(s, x))).count());
                count.put("newInviteUserCount", inv.stream().filter(x -> x.getLongValue("createTime") > last).count());
            }
            return out;
        });
        srv.route("sharedOrderListUrl", r -> {
            JSONObject me = r.user();
            JSONObject a = activity(s, r.needInt("partyId"));
            List<JSONObject> inv = invitedOrders(s, me, a.getIntValue("id"));
            List<JSONObject> valid = Store.filter(inv, x -> PAID.contains(effOrderStatus(s, x)));
            JSONObject settle = obj("settleStatus", effStatus(a) == 2 ? 1 : 0, "totalCount", inv.size(),
                    "cancelCoun", inv.size() - valid.size(), "settleCount", valid.size(),
                    "totalMoney", Store.round2(inv.stream().mapToDouble(x -> x.getDoubleValue("money")).sum()),
                    // The commission is taken from the price less the platform's fee, as each ticket row shows it.
                    "settleMoney", Store.round2(valid.stream().mapToDouble(x -> x.getDoubleValue("money")).sum()
                            * (100 - PLATFORM_FEE) / 100.0 * a.getIntValue("promoteCommission") / 100.0),
                    "promoteCommission", a.getIntValue("promoteCommission"));
            return orderList(s, inv, r, null, settle);
        });
        srv.route("orderListNewCountUrl", r -> {
            JSONObject me = r.user();
            long last = r.l("lastTime", 0);
            return obj("count", invitedOrders(s, me, 0).stream()
                    .filter(x -> PAID.contains(effOrderStatus(s, x)) && x.getLongValue("createTime") > last).count());
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Set<Integer> statuses(String csv) {
        return Store.split(csv).stream().map(Integer::valueOf).collect(Collectors.toSet());
    }

    static JSONObject activity(Store s, int id) {
        JSONObject a = s.activities.get(id);
        if (a == null) throw fail("活动不存在");
        return a;
    }

    private static JSONObject order(Store s, Req r) {
        JSONObject o = s.orders.get(r.needInt("orderId"));
        if (o == null) throw fail("订单不存在");
        return o;
    }

    private static JSONObject buyer(Store s, JSONObject order) {
        return s.users.get(order.getIntValue("userId"));
    }

    private static boolean canManage(JSONObject a, JSONObject u) {
        return a.getIntValue("ownerId") == uid(u) || Store.empType(u, "1");
    }

    private static void organiser(JSONObject a, JSONObject u) {
        if (!canManage(a, u)) throw fail("你不是该活动的主办方");
    }

    /** A running activity whose end has passed counts as ended (2). */
    static int effStatus(JSONObject a) {
        int st = a.getIntValue("status");
        return (st == 1 || st == 0) && a.getLongValue("partyEnd") < now() ? 2 : st;
    }

    /** After the activity ends a valid or pending ticket becomes 2 (checked in) or 14 (expired). */
    static int effOrderStatus(Store s, JSONObject o) {
        int st = o.getIntValue("status");
        if ((st == 0 || st == 1) && effStatus(s.activities.get(o.getIntValue("partyId"))) == 2) {
            return o.getIntValue("checkInStatus") == 1 ? 2 : 14;
        }
        return st;
    }

    /** refundLimit: -1 until the end, 0 until the start, N until N days before the start. */
    private static boolean refundOpen(JSONObject a) {
        int limit = a.getIntValue("refundLimit");
        long begin = a.getLongValue("partyBegin"), end = a.getLongValue("partyEnd");
        return limit == -1 ? now() < end : now() < begin - limit * 86400L;
    }

    private static int sold(Store s, JSONObject a, JSONObject t) {
        return (int) s.orders.values().stream().filter(o -> o.getIntValue("partyId") == a.getIntValue("id")
                && o.getIntValue("ticketId") == t.getIntValue("ticketId") && PAID.contains(effOrderStatus(s, o))).count();
    }

    private static boolean canBuy(Store s, JSONObject a, JSONObject t) {
        int limit = t.getIntValue("stock");
        return effStatus(a) == 1 && a.getBooleanValue("allowSignUp") && (limit <= 0 || sold(s, a, t) < limit);
    }

    private static List<JSONObject> myOrders(Store s, JSONObject me, Set<Integer> st) {
        return Store.filter(s.orders.values(), o -> o.getIntValue("userId") == uid(me)
                && (st.isEmpty() || st.contains(effOrderStatus(s, o))));
    }

    /** Orders (not unpaid) of users invited by me; partyId 0 = all activities. */
    private static List<JSONObject> invitedOrders(Store s, JSONObject me, int partyId) {
        return Store.filter(s.orders.values(), o -> (partyId == 0 || o.getIntValue("partyId") == partyId)
                && o.getIntValue("status") != -9 && buyer(s, o).getIntValue("invitedBy") == uid(me));
    }

    /** Checks shared by both payment ways; returns my unpaid order for it (reused or new). */
    private static JSONObject prepareOrder(Store s, Req r, JSONObject u) {
        JSONObject a = activity(s, r.needInt("partyId"));
        int st = effStatus(a);
        if (st != 1) throw fail(st == 2 ? "活动已结束" : st == 0 ? "活动已暂停" : "活动当前不可报名");
        if (!a.getBooleanValue("allowSignUp")) throw fail("活动已截止报名");
        JSONObject t = Store.ticket(a, r.needInt("ticketId"));
        if (!canBuy(s, a, t)) throw fail("该票种已售罄");
        String realName = r.need("realName"), idNumber = r.need("idNumber");
        JSONObject unpaid = null;
        for (JSONObject o : s.orders.values()) {
            if (o.getIntValue("userId") != uid(u) || o.getIntValue("partyId") != a.getIntValue("id")) continue;
            if (PAID.contains(effOrderStatus(s, o))) throw fail("你已购买该活动门票");
            if (o.getIntValue("status") == -9) unpaid = o;
        }
        if (unpaid == null) return s.newOrder(u, a, t, realName, idNumber);
        unpaid.putAll(obj("ticketId", t.getIntValue("ticketId"), "money", t.getDoubleValue("price"), "realName", realName, "idNumber", idNumber));
        return unpaid;
    }

    /** Activities {list, counts{total, normal, finish, paused}}, newest start first, running before ended. */
    private static Object activities(Store s, List<JSONObject> all, Set<Integer> st, Req r, JSONObject me) {
        JSONObject counts = obj("total", all.size(), "normal", all.stream().filter(a -> effStatus(a) == 1).count(),
                "finish", all.stream().filter(a -> effStatus(a) == 2).count(), "paused", all.stream().filter(a -> effStatus(a) == 0).count());
        List<JSONObject> shown = Store.filter(all, a -> st.isEmpty() || st.contains(effStatus(a)));
        shown.sort(Comparator.comparingInt((JSONObject a) -> effStatus(a) == 1 ? 0 : 1)
                .thenComparingLong(a -> effStatus(a) == 1 ? a.getLongValue("partyBegin") : -a.getLongValue("partyBegin")));
        return obj("list", Store.page(shown, r, 20).stream().map(a -> activityView(s, a, me)).collect(Collectors.toList()), "counts", counts);
    }

    /** Activities.ListBean as seen by viewer (buyerOrder, wallet). */
    static JSONObject activityView(Store s, JSONObject a, JSONObject viewer) {
        int id = a.getIntValue("id");
        JSONObject o = Store.copy(a, obj("id", id, "status", effStatus(a)), "allowSignUp", "partyBegin", "partyEnd", "cityName", "location",
                "latitude", "longitude", "trafficGuide", "promoteCommission", "allowRefund", "refundLimit", "createTime");
        o.putAll(obj("siteUrl", s.base + "/statics/activities/index.html?id=" + id, "activityTimeTips", Store.timeTips(a),
                "body", obj("title", a.getString("title"), "poster", a.getString("poster"), "partyId", id,
                        "contactUserId", a.getIntValue("contactUserId"))));
        JSONObject mine = null;
        for (JSONObject x : s.orders.values()) {
            if (x.getIntValue("partyId") == id && x.getIntValue("userId") == uid(viewer)
                    && (PAID.contains(effOrderStatus(s, x)) || x.getIntValue("status") == -9)) {
                mine = x;
            }
        }
        o.put("buyerOrder", obj("orderId", mine == null ? 0 : mine.getIntValue("orderId"), "status", mine == null ? 0 : effOrderStatus(s, mine),
                "checkInStatus", mine == null ? 0 : mine.getIntValue("checkInStatus"),
                "buyerRealName", mine != null ? mine.getString("realName") : viewer.getString("name")));
        JSONArray tickets = new JSONArray();
        for (Object t : a.getJSONArray("tickets")) {
            JSONObject tv = new JSONObject(true);
            tv.putAll((JSONObject) t);
            tv.putAll(obj("canBuy", canBuy(s, a, (JSONObject) t), "sold", sold(s, a, (JSONObject) t)));
            tickets.add(tv);
        }
        o.put("tickets", tickets);
        List<JSONObject> paid = Store.filter(s.orders.values(), x -> x.getIntValue("partyId") == id && PAID.contains(effOrderStatus(s, x)));
        o.put("count", obj("realEnrollment", paid.size(), "virtualEnrollment", a.getIntValue("virtualEnrollment"),
                "totalCheckIn", paid.stream().filter(x -> x.getIntValue("checkInStatus") == 1).count(),
                "invitedByMyself", 0, "newInviteUserCount", 0));
        o.put("loginUserOutLine", obj("balance", viewer.getDoubleValue("balance")));
        return o;
    }

    /** ActivitiesOrder {list, counts?, settle?}, newest first. */
    private static Object orderList(Store s, List<JSONObject> all, Req r, JSONObject counts, JSONObject settle) {
        List<JSONObject> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("createTime")).thenComparingInt(o -> -o.getIntValue("orderId")));
        JSONObject out = obj("list", Store.page(sorted, r, 20).stream().map(o -> orderView(s, o)).collect(Collectors.toList()));
        if (counts != null) out.put("counts", counts);
        if (settle != null) out.put("settle", settle);
        return out;
    }

    /** ActivitiesOrder.ListBean. */
    private static JSONObject orderView(Store s, JSONObject o) {
        JSONObject a = s.activities.get(o.getIntValue("partyId"));
        JSONObject t = Store.ticket(a, o.getIntValue("ticketId"));
        JSONObject u = buyer(s, o);
        JSONObject v = Store.copy(o, new JSONObject(true), "orderId", "orderNo", "partyId", "ticketId", "userId", "realName", "idNumber",
                "money", "payStatus", "payType", "payTime", "createTime", "checkInStatus", "checkInTime", "markStatus", "regNumber",
                "refundReason", "refundTime", "verifyStatus", "verifyRemark", "verifyTime");
        Store.copy(a, v, "partyBegin", "partyEnd", "cityName", "location", "allowRefund", "refundLimit");
        v.putAll(obj("status", effOrderStatus(s, o), "buyerRealName", o.getString("realName"), "buyerIdCardNo", o.getString("idNumber"),
                "userNickName", u.getString("nickname"), "phone", u.getString("telephone"), "ticketTitle", t.getString("title"),
                "partyTitle", a.getString("title"), "partyPoster", a.getString("poster"), "partyStatus", effStatus(a),
                "activityTimeTips", Store.timeTips(a), "canBuy", canBuy(s, a, t), "forcedRefund", false));
        JSONObject mm = Store.copy(u, obj("userId", uid(u), "nickname", u.getString("nickname"), "userName", u.getString("nickname"),
                "sex", u.getIntValue("sex"), "birthday", u.getLongValue("birthday"), "single", u.getIntValue("single") == 1,
                "weight", u.getJSONObject("matchMaking").getIntValue("weight")),
                "height", "provinceId", "cityId", "workAreaProvinceId", "workAreaCityId");
        for (String k : new String[]{"educationBackground", "profession", "monthlySalary"}) {
            List<String> ids = Store.split(u.getString(k));
            mm.put(k, ids.isEmpty() ? 0 : Integer.parseInt(ids.get(0)));
        }
        mm.put("hobbies", Store.split(u.getString("hobbies")).stream().map(Integer::valueOf).collect(Collectors.toList()));
        v.put("matchMaking", mm);
        return v;
    }
}
