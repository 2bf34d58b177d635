/*
 * Stand-in for the app's API server: people search and discovery, follow / like / shield /
 * blacklist / friends, invitations and group rooms.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stub.server.ApiError.fail;
import static stub.server.Store.now;
import static stub.server.Store.obj;
import static stub.server.Store.uid;

final class SocialApi {
    private SocialApi() {
    }

    static void register(ApiServer srv) {
        Store s = srv.store;

        // ---- finding people ----
        srv.route("requestAllUserMsgUrl", r -> {
            JSONObject me = r.user();
            double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
            boolean located = !Double.isNaN(lat) && !Double.isNaN(lng) && !(lat == 0 && lng == 0);
            List<JSONObject> found = Store.filter(s.users.values(), u -> matches(s, r, me, u, located ? lat : Double.NaN, lng));
            Comparator<JSONObject> order = Comparator.comparingInt((JSONObject u) -> -Store.stickCoin(u));
            if (located && "distance".equals(r.s("orderMode"))) order = Comparator.comparingDouble(u -> Store.distance(u, lat, lng));
            else order = order.thenComparingLong(u -> -u.getLongValue("createTime"));
            found.sort(order);
            return Store.page(found, r, 16).stream()
                    .map(u -> s.listUserView(u, located ? lat : Double.NaN, lng)).collect(Collectors.toList());
        });
        // "People you may know": followed by / friends with the people I follow or am friends with.
        srv.route("requestAllUserListUrl", r -> {
            JSONObject me = r.user();
            int id = uid(me);
            Set<Integer> near = new java.util.LinkedHashSet<>(s.rel(id).follow);
            near.addAll(s.rel(id).friends.keySet());
            Set<Integer> second = new java.util.LinkedHashSet<>();
            for (int n : near) {
                second.addAll(s.rel(n).follow);
                second.addAll(s.rel(n).friends.keySet());
            }
            second.removeAll(near);
            List<JSONObject> found = Store.filter(s.users.values(), u -> second.contains(uid(u)) && s.visible(u, me));
            return Store.page(found, r, 16).stream().map(u -> s.listUserView(u, Double.NaN, 0)).collect(Collectors.toList());
        });
        srv.route("inviteListUrl", r -> {
            int me = uid(r.user());
            List<JSONObject> invited = Store.filter(s.users.values(), u -> u.getIntValue("invitedBy") == me);
            return obj("total", invited.size(),
                    "list", Store.page(invited, r, 16).stream().map(u -> s.listUserView(u, Double.NaN, 0)).collect(Collectors.toList()));
        });
        srv.route("userRelativesUrl", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (String id : Store.split(r.need("toUserIds"))) {
                JSONObject u = id.matches("\\d{1,9}") ? s.users.get(Integer.valueOf(id)) : null;
                if (u != null) out.add(obj("targetUserId", id, "avatarUrl", u.getString("avatarUrl"), "nickname", u.getString("nickname")));
            }
            return out;
        });

        // ---- like (W/X), follow (U/V), shield (M/N) ----
        relation(srv, "endpointW", true, rel -> rel.like, "点赞");
        relation(srv, "endpointX", false, rel -> rel.like, "点赞");
        relation(srv, "endpointU", true, rel -> rel.follow, "关注");
        relation(srv, "endpointV", false, rel -> rel.follow, "关注");
        relation(srv, "endpointM", true, rel -> rel.shield, "屏蔽");
        relation(srv, "endpointN", false, rel -> rel.shield, "屏蔽");

        followList(srv, "myFollowListUrl", (st, me) -> st.rel(me).follow);
        followList(srv, "followMeListUrl", (st, me) -> ids(st, rel -> rel.follow.contains(me)));
        followList(srv, "blockListUrl", (st, me) -> st.rel(me).shield);
        followList(srv, "myLikeListUrl", (st, me) -> st.rel(me).like);
        followList(srv, "myLikeUrl", (st, me) -> st.rel(me).like);
        followList(srv, "likeMeListUrl", (st, me) -> ids(st, rel -> rel.like.contains(me)));
        // people I like back are listed as mutual likes only
        followList(srv, "likeMeUrl", (st, me) -> ids(st, rel -> rel.like.contains(me)).stream()
                .filter(id -> !st.rel(me).like.contains(id)).collect(Collectors.toCollection(java.util.LinkedHashSet::new)));
        followList(srv, "mutualLikeUrl", (st, me) -> ids(st, rel -> rel.like.contains(me)).stream()
                .filter(st.rel(me).like::contains).collect(Collectors.toCollection(java.util.LinkedHashSet::new)));

        // ---- friends and blacklist ----
        // type: 5 = I am on their blacklist, 1 = they verify requests (pending), 2 = added, 4 = already friends.
        srv.route("addAttentionUrl", r -> {
            JSONObject me = r.user(), to = r.target("toUserId");
            int a = uid(me), b = uid(to);
            if (a == b) throw fail("不能添加自己为好友");
            if (s.rel(a).black.contains(b)) throw fail("对方在你的黑名单中，请先移出黑名单");
            if (s.rel(b).black.contains(a)) return obj("type", 5);
            if (s.isFriend(a, b)) return obj("type", 4);
            s.coins(me, -10, "向" + to.getString("nickname") + "打招呼");
            if (to.getIntValue("friendsVerify") == 1 && !s.rel(b).requests.contains(a)) {
                s.rel(a).requests.add(b);
                return obj("type", 1);
            }
            s.befriend(a, b, now());
            return obj("type", 2);
        });
        // The user's friends, each as the relation a profile carries (the phone keeps them at login).
        srv.route("friendListUrl", r -> {
            JSONObject me = r.user();
            return s.rel(uid(me)).friends.keySet().stream().map(id -> s.userView(s.users.get(id), me).get("friends")).collect(Collectors.toList());
        });
        srv.route("addBlacklistUrl", r -> {
            JSONObject me = r.user(), to = r.target("toUserId");
            if (me == to) throw fail("不能拉黑自己");
            if (!s.rel(uid(me)).black.add(uid(to))) throw fail("对方已在黑名单中");
            return new JSONObject();
        });
        srv.route("removeBlacklistUrl", r -> {
            JSONObject me = r.user(), to = r.target("toUserId");
            if (!s.rel(uid(me)).black.remove(uid(to))) throw fail("对方不在黑名单中");
            return obj("userId", String.valueOf(uid(to)), "toUserId", String.valueOf(uid(to)), "status", s.isFriend(uid(me), uid(to)) ? 2 : 0);
        });
        srv.route("deleteFriendUrl", r -> {
            int a = uid(r.user()), b = uid(r.target("toUserId"));
            if (!s.isFriend(a, b)) throw fail("对方不是你的好友");
            s.rel(a).friends.remove(b);
            s.rel(b).friends.remove(a);
            return new JSONObject();
        });
        srv.route("remarkNameUrl", r -> {
            int a = uid(r.user()), b = uid(r.target("toUserId"));
            JSONObject f = s.rel(a).friends.get(b);
            if (f == null) throw fail("对方不是你的好友");
            String name = r.s("remarkName", "");
            if (name.length() > 20) throw fail("备注名不能超过20个字");
            f.put("remarkName", name);
            return new JSONObject();
        });

        // ---- rooms ----
        srv.route("roomListUrl", r -> {
            JSONObject me = r.user();
            String name = r.s("roomName", ""), cat = r.s("category", "");
            List<JSONObject> found = Store.filter(s.rooms.values(), x -> !x.getBooleanValue("isVideoMatchGroup")
                    && x.getString("name").contains(name) && (cat.isEmpty() || cat.equals(x.getString("category"))));
            return Store.page(found, r, 20).stream().map(x -> roomView(s, x, me, false)).collect(Collectors.toList());
        });
        srv.route("roomInfoUrl", r -> roomView(s, room(s, r), r.user(), true));
        srv.route("roomGetUrl", r -> roomView(s, room(s, r), r.user(), true));
        srv.route("roomDetailUrl", r -> roomView(s, room(s, r), r.user(), true));
        srv.route("roomJoinUrl", r -> {
            JSONObject me = r.user(), room = room(s, r);
            JSONArray members = room.getJSONArray("members");
            if (members.contains(uid(me))) return new JSONObject();
            if (room.getBooleanValue("isVideoMatchGroup")) throw fail("该群组不能申请加入");
            if (!room.getBooleanValue("enableNonRealName") && !me.getBooleanValue("idcardAudit")) throw fail("非认证用户不能加入该群组");
            if (room.getIntValue("isNeedVerify") == 1 && room.getIntValue("ownerId") != uid(me)) {
                if (!room.getJSONArray("pending").contains(uid(me))) room.getJSONArray("pending").add(uid(me));
            } else {
                members.add(uid(me));
            }
            return new JSONObject();
        });
        // A new group of the user and some friends: needs identity verification and costs 30 coins.
        srv.route("roomCreateUrl", r -> {
            JSONObject me = r.user();
            String name = r.need("roomName").trim();
            if (name.isEmpty() || name.length() > 20) throw fail("群名称为1到20个字");
            if (!me.getBooleanValue("idcardAudit")) throw fail("非认证用户不能创建群组");
            JSONArray members = new JSONArray();
            members.add(uid(me));
            for (String id : Store.split(r.s("memberIds"))) {
                JSONObject u = id.matches("\\d{1,9}") ? s.users.get(Integer.parseInt(id)) : null;
                if (u == null) throw fail("用户不存在");
                int m = uid(u);
                if (!s.isFriend(uid(me), m)) throw fail("只能邀请好友入群");
                if (!members.contains(m)) members.add(m);
            }
            if (members.size() < 2) throw fail("请选择群成员");
            s.coins(me, -30, "创建群组" + name);
            String id = String.valueOf(s.nextId());
            JSONObject room = obj("id", id, "jid", "room" + id, "name", name, "ownerId", uid(me), "category", 0,
                    "desc", "", "poster", me.getString("avatarUrl"), "isNeedVerify", 0, "enableNonRealName", false,
                    "isVideoMatchGroup", false, "members", members, "pending", new JSONArray(), "createTime", now());
            s.rooms.put(id, room);
            return roomView(s, room, me, true);
        });
        srv.route("requestMucRoomListUrl", r -> {
            JSONObject me = r.user();
            List<JSONObject> mine = Store.filter(s.rooms.values(), x -> x.getJSONArray("members").contains(uid(me)));
            return Store.page(mine, r, 20).stream().map(x -> roomView(s, x, me, false)).collect(Collectors.toList());
        });
        srv.route("requestDelMucRoomUrl", r -> {
            JSONObject me = r.user(), room = room(s, r);
            if (room.getIntValue("ownerId") != uid(me)) throw fail("只有群主可以解散群组");
            s.rooms.remove(room.getString("id"));
            for (JSONObject d : s.dates.values()) {
                if (String.valueOf(d.getIntValue("chatRoomId")).equals(room.getString("id"))) d.put("chatRoomDismiss", true);
            }
            return new JSONObject();
        });
    }

    /** Filters of requestAllUserMsgUrl (search, nearby, hobbies, home town, condition search). */
    private static boolean matches(Store s, Req r, JSONObject me, JSONObject u, double lat, double lng) {
        if (!s.visible(u, me)) return false;
        if (r.has("userId") && !r.s("userId").equals(String.valueOf(uid(u)))) return false;
        if (r.has("telephone") && !r.s("telephone").equals(u.getString("telephone"))) return false;
        if (r.has("nickname") && !String.valueOf(u.getString("nickname")).contains(r.s("nickname"))) return false;
        int sex = r.i("sex", -1);
        if (sex >= 0 && u.getIntValue("sex") != sex) return false;
        if (r.has("single") && u.getIntValue("single") != r.i("single", 1)) return false;
        int age = Store.age(u.getLongValue("birthday"));
        if (age < r.i("minAge", 0) || age > r.i("maxAge", 200)) return false;
        int height = u.getIntValue("height");
        if (height < r.i("minHeight", 0) || height > r.i("maxHeight", 300)) return false;
        for (String k : new String[]{"provinceId", "cityId", "workAreaProvinceId", "workAreaCityId"}) {
            if (r.has(k) && r.i(k, 0) > 0 && u.getIntValue(k) != r.i(k, 0)) return false;
        }
        if (!anyOf(r.s("educationBackground"), u.getString("educationBackground"))) return false;
        if (!anyOf(r.s("monthlySalary"), u.getString("monthlySalary"))) return false;
        if (!anyOf(r.s("professions"), u.getString("profession"))) return false;
        if (!anyOf(r.s("hobbies"), u.getString("hobbies"))) return false;
        // distance: a radius in km (the app sends 5000); no filter without a location.
        return Double.isNaN(lat) || !r.has("distance") || Store.distance(u, lat, lng) <= r.d("distance", 0) * 1000;
    }

    /** True when the filter is empty or one of its comma ids is among the user's comma ids. */
    private static boolean anyOf(String filter, String values) {
        List<String> want = Store.split(filter);
        if (want.isEmpty()) return true;
        for (String v : Store.split(values)) if (want.contains(v)) return true;
        return false;
    }

    private static Set<Integer> ids(Store s, java.util.function.Predicate<Store.Rel> p) {
        return s.users.keySet().stream().filter(id -> p.test(s.rel(id)))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    private static void relation(ApiServer srv, String field, boolean add, Function<Store.Rel, Set<Integer>> set, String what) {
        srv.route(field, r -> {
            Store s = srv.store;
            JSONObject me = r.user(), to = r.target("toUserId");
            if (me == to) throw fail("不能对自己" + what);
            Set<Integer> target = set.apply(s.rel(uid(me)));
            if (add) target.add(uid(to));
            else target.remove(uid(to));
            return new JSONObject();
        });
    }

    private static void followList(ApiServer srv, String field, BiFunction<Store, Integer, Set<Integer>> ids) {
        srv.route(field, r -> {
            Store s = srv.store;
            int me = uid(r.user());
            String kw = r.s("keyword", "");
            List<JSONObject> all = new ArrayList<>();
            for (int id : ids.apply(s, me)) {
                JSONObject u = s.users.get(id);
                String remark = s.rel(me).friends.containsKey(id) ? s.rel(me).friends.get(id).getString("remarkName") : null;
                if (u != null && (String.valueOf(u.getString("nickname")).contains(kw) || (remark != null && remark.contains(kw)))) {
                    all.add(u);
                }
            }
            return obj("total", all.size(), "list", Store.page(all, r, 20).stream().map(u -> s.followView(u, me)).collect(Collectors.toList()));
        });
    }

    private static JSONObject room(Store s, Req r) {
        JSONObject room = s.rooms.get(r.need("roomId"));
        if (room == null) {
            for (JSONObject x : s.rooms.values()) if (r.s("roomId").equals(x.getString("jid"))) room = x;
        }
        if (room == null) throw fail("群组不存在或已解散");
        return room;
    }

    /** MucRoom. Roles: 1 owner, 3 member. */
    static JSONObject roomView(Store s, JSONObject room, JSONObject viewer, boolean withMembers) {
        JSONObject owner = s.users.get(room.getIntValue("ownerId"));
        JSONArray members = room.getJSONArray("members");
        JSONObject o = Store.copy(room, obj("id", room.getString("id"), "jid", room.getString("jid"), "name", room.getString("name"),
                "nickName", owner.getString("nickname")), "poster", "desc", "createTime");
        o.putAll(obj("category", room.getIntValue("category"), "userSize", members.size(), "userId", String.valueOf(uid(owner)),
                "isNeedVerify", room.getIntValue("isNeedVerify"),
                "enableNonRealName", room.getBooleanValue("enableNonRealName"), "isVideoMatchGroup", room.getBooleanValue("isVideoMatchGroup"),
                "has_join", members.contains(uid(viewer)), "member", memberView(s, owner, room, uid(viewer))));
        if (withMembers) {
            List<JSONObject> list = new ArrayList<>();
            for (Object id : members) list.add(memberView(s, s.users.get((Integer) id), room, uid(viewer)));
            o.put("members", list);
        }
        return o;
    }

    private static JSONObject memberView(Store s, JSONObject u, JSONObject room, int viewer) {
        JSONObject fr = s.rel(viewer).friends.get(uid(u));
        return obj("userId", String.valueOf(uid(u)), "nickName", u.getString("nickname"), "avatarUrl", u.getString("avatarUrl"),
                "role", uid(u) == room.getIntValue("ownerId") ? 1 : 3, "remarkName", fr == null ? null : fr.getString("remarkName"),
                "idcardAudit", u.getBooleanValue("idcardAudit"));
    }
}
