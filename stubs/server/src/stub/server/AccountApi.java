/*
 * Stand-in for the app's API server: account, profile, identity, account closing, sign-in,
 * feedback, text filter and third-party authorisation endpoints.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stub.server.ApiError.fail;
import static stub.server.Store.now;
import static stub.server.Store.obj;
import static stub.server.Store.uid;

final class AccountApi {
    private static final String MARRIED = "2351";

    private AccountApi() {
    }

    static void register(ApiServer srv) {
        Store s = srv.store;

        // ---- login / registration (the app's login screen is still to be written) ----
        srv.route("loginUrl", r -> {
            String tel = r.need("telephone"), pwd = r.need("password");
            JSONObject u = byTelephone(s, tel);
            if (u == null) { // the login screen offers 昵称/手机号: a nickname names the account too
                for (JSONObject x : s.users.values()) if (tel.equals(x.getString("nickname"))) u = x;
            }
            if (u == null || !passwordMatches(u.getString("password"), pwd)) throw fail("手机号或密码错误");
            closeIfDue(s, u);
            if (u.getIntValue("status") == -4) throw fail("该账号已注销");
            if (u.getIntValue("status") == -1) throw fail("该账号已被冻结");
            return loginResult(s, u, r);
        });
        srv.route("registerUrl", r -> {
            String tel = r.need("telephone"), pwd = r.need("password");
            if (!tel.matches("1\\d{10}")) throw fail("手机号格式不正确");
            if (pwd.length() < 6) throw fail("密码至少6位");
            if (byTelephone(s, tel) != null) throw fail("该手机号已注册");
            int id = Math.max(20001, s.users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
            JSONObject u = obj("userId", id, "telephone", tel, "password", pwd, "nickname", r.s("nickname", "用户" + tel.substring(7)),
                    "status", 1, "coins", 0, "balance", 0.0, "single", 1, "createTime", now(), "inviteCode", "ZY" + id,
                    "matchMaking", new JSONObject(true));
            if (r.has("inviteCode")) {
                for (JSONObject x : s.users.values()) {
                    if (r.s("inviteCode").equalsIgnoreCase(x.getString("inviteCode"))) u.put("invitedBy", uid(x));
                }
            }
            s.users.put(uid(u), u);
            return loginResult(s, u, r);
        });

        // ---- profile ----
        srv.route("userGetUrl", r -> {
            JSONObject me = r.user();
            JSONObject target = r.has("userId") ? r.target("userId") : me;
            return s.userView(target, me);
        });
        srv.route("userInfoUrl", r -> s.userView(r.user(), r.user()));
        srv.route("registerInfoUrl", r -> updateProfile(s, r));
        srv.route("userUpdateUrl", r -> updateProfile(s, r));
        srv.route("thirdRegisterUrl", r -> {
            JSONObject u = r.user();
            if (r.has("loginInfo")) u.put("wxOpenId", r.s("loginInfo"));
            return updateProfile(s, r);
        });
        srv.route("detailInfoUpdateUrl", r -> {
            JSONObject u = r.user();
            JSONObject w = new JSONObject(true), m = new JSONObject(true);
            w.putAll(u);
            m.putAll(u.getJSONObject("matchMaking"));
            if (r.has("maritalStatus")) setMarital(s, w, r.s("maritalStatus"));
            if (r.has("weight")) {
                int kg = r.i("weight", 0);
                if (kg < 30 || kg > 200) throw fail("体重不在有效范围");
                m.put("weight", kg);
            }
            if (r.has("hukou_city")) {
                m.put("hukou_province", r.i("hukou_province", 0));
                m.put("hukou_city", r.i("hukou_city", 0));
            }
            String[][] dictFields = {{"company_type", "company_type"}, {"housing", "housing"}, {"car", "car"},
                    {"health", "health"}, {"zodiac", "zodiac"}};
            for (String[] f : dictFields) {
                if (!r.has(f[0])) continue;
                if (!s.inDict(f[1], r.s(f[0]))) throw fail("选项无效：" + f[0]);
                m.put(f[0], r.s(f[0]));
            }
            if (r.has("disposition")) {
                List<String> ids = Store.split(r.s("disposition"));
                if (ids.size() > 2) throw fail("性格最多选择2个");
                for (String id : ids) if (!s.inDict("disposition", id)) throw fail("选项无效：disposition");
                m.put("disposition", String.join(",", ids));
            }
            for (String k : new String[]{"love_declaration", "intro_by_sound", "mate_requirement"}) {
                if (!r.has(k)) continue;
                List<String> bad = s.badwordsIn(r.s(k));
                m.put(k, r.s(k));
                m.put(k + "_verify", bad.isEmpty() ? 1 : -1);
                m.put(k + "_deny_reason", bad.isEmpty() ? "" : "包含敏感词：" + String.join(",", bad));
            }
            w.put("matchMaking", m);
            u.putAll(w);
            return new JSONObject();
        });

        // ---- identity ("加V") ----
        srv.route("authStatusUrl", r -> {
            JSONObject rec = r.user().getJSONObject("auth");
            return obj("applied", rec != null && rec.getIntValue("applied") == 1 ? 1 : 0, "record", rec);
        });
        srv.route("avatarVerifyUrl", r -> {
            JSONObject u = r.user();
            String avatar = checkImage(s, r.need("avatarUrl")), photo = checkImage(s, r.need("realTimePhotoUrl"));
            JSONObject rec = authRecord(u);
            rec.put("avatarUrl", avatar);
            rec.put("realTimePhotoUrl", photo);
            return new JSONObject();
        });
        srv.route("verifyAvatarUrl", r -> {
            JSONObject u = r.user();
            if (!u.getBooleanValue("idcardAudit")) throw fail("请先完成实名认证");
            String avatar = checkImage(s, r.need("avatarUrl"));
            checkImage(s, r.need("realTimePhotoUrl"));
            u.put("avatarUrl", avatar);
            authRecord(u).put("avatarUrl", avatar);
            return new JSONObject();
        });
        srv.route("realNameAuthUrl", r -> {
            JSONObject u = r.user();
            if (u.getBooleanValue("idcardAudit")) throw fail("你已完成实名认证");
            String name = r.need("realName"), no = r.need("idCardNo").toUpperCase();
            if (!no.matches("\\d{17}[\\dX]")) throw fail("身份证号码格式不正确");
            for (JSONObject x : s.users.values()) {
                if (x != u && no.equals(x.getString("idcard")) && x.getBooleanValue("idcardAudit")) throw fail("该身份证已被其他账号认证");
            }
            JSONObject prev = u.getJSONObject("auth");
            String avatar = checkImage(s, r.s("avatarUrl", prev == null ? null : prev.getString("avatarUrl")));
            JSONObject rec = authRecord(u);
            rec.putAll(obj("applied", 1, "createTime", now(), "realName", name, "idCardNo", no, "avatarUrl", avatar,
                    "realTimePhotoUrl", r.s("realTimePhotoUrl", rec.getString("realTimePhotoUrl")), "idcardFrontUrl", r.s("idcardHeadUrl"),
                    "idcardBackUrl", r.s("idcardNationLogoUrl"), "address", r.s("address")));
            u.put("name", name);
            u.put("idcard", no);
            if (Store.MANUAL_PROVINCES.contains(u.getIntValue("provinceId"))) {
                rec.putAll(obj("status", 0, "remark", "已提交人工审核"));
            } else {
                rec.putAll(obj("status", 1, "passTime", now(), "remark", "认证通过"));
                u.put("idcardAudit", true);
                if (rec.getString("avatarUrl") != null) u.put("avatarUrl", rec.getString("avatarUrl"));
                s.coins(u, 100, "实名认证奖励");
            }
            return s.userView(u, u);
        });
        srv.route("proofsUpdateUrl", r -> {
            JSONObject u = r.user();
            if (!MARRIED.equals(u.getString("maritalStatus"))) throw fail("当前婚姻状态无需上传证明");
            u.put("marriageProofs", checkImage(s, r.need("proofs")));
            u.put("marriageProofStatus", 0);
            return new JSONObject();
        });

        // ---- closing the account ----
        srv.route("sendSmsCodeUrl", r -> {
            String tel = r.need("telephone");
            String img = s.captcha.get(tel);
            if (img == null || !img.equalsIgnoreCase(r.s("imgCode", ""))) throw fail("图形验证码错误");
            s.captcha.remove(tel);
            if (byTelephone(s, tel) == null) throw fail("该手机号未注册");
            s.sms.put(tel, Store.randomCode("0123456789", 6));
            return new JSONObject();
        });
        srv.route("cancelAccountUrl", r -> {
            JSONObject u = r.user();
            String tel = u.getString("telephone");
            if (!r.need("smsCode").equals(s.sms.get(tel))) throw fail("短信验证码错误");
            if (r.s("reason", "").length() < 10) throw fail("注销原因不少于10个字");
            if (u.getBooleanValue("idcardAudit")
                    && (!r.need("realName").equals(u.getString("name")) || !r.need("idcard").equalsIgnoreCase(u.getString("idcard")))) {
                throw fail("姓名或身份证号与认证信息不符");
            }
            s.sms.remove(tel);
            u.putAll(obj("status", 2, "cancelApplyTime", now(), "cancelCloseTime", now() + 30L * 86400, "cancelReason", r.s("reason")));
            s.tokens.values().removeIf(id -> id == uid(u));
            return new JSONObject();
        });
        srv.route("cancelAccountDetailUrl", r -> {
            JSONObject u = r.user();
            if (u.getIntValue("status") != 2) throw fail("该账号没有注销申请");
            return obj("applyTime", u.getLongValue("cancelApplyTime"), "closeTime", u.getLongValue("cancelCloseTime"));
        });
        srv.route("revertCancelAccountUrl", r -> {
            JSONObject u = r.user();
            if (u.getIntValue("status") != 2) throw fail("该账号没有注销申请");
            u.put("status", 1);
            u.remove("cancelApplyTime");
            u.remove("cancelCloseTime");
            return new JSONObject();
        });

        // ---- misc ----
        srv.route("modifyCompanyNameUrl", r -> {
            JSONObject u = r.user();
            JSONObject c = s.companies.get(r.needInt("companyId"));
            if (c == null || c.getIntValue("ownerId") != uid(u)) throw fail("公司不存在或无权修改");
            String name = r.need("companyName");
            if (name.length() > 30) throw fail("公司名称过长");
            s.checkText(name);
            c.put("companyName", name);
            return new JSONObject();
        });
        srv.route("reportUrl", r -> {
            JSONObject u = r.user();
            if (r.has("toUserId")) {
                s.reports.add(obj("userId", uid(u), "time", now(), "toUserId", uid(r.target("toUserId")), "reason", r.need("reason")));
            } else {
                String d = r.need("description");
                if (d.length() > 150) throw fail("反馈内容不能超过150字");
                List<String> images = Store.split(r.s("images"));
                if (images.size() > 3) throw fail("最多上传3张图片");
                s.reports.add(obj("userId", uid(u), "time", now(), "description", d, "images", images));
            }
            return new JSONObject();
        });
        srv.route("textFilterUrl", r -> {
            r.user();
            String text = r.s("text", "");
            if (text.length() > 500) throw fail("内容不能超过500字");
            List<String> bad = s.badwordsIn(text);
            StringBuilder sb = new StringBuilder();
            for (String b : bad) sb.append(b).append(',');
            return obj("passed", bad.isEmpty(), "type", bad.isEmpty() ? "" : "敏感词", "badwords", sb.toString());
        });
        srv.route("signInStatusUrl", r -> obj("hasSignUp", Store.today().equals(r.user().getString("lastSignIn"))));
        srv.route("signInUrl", r -> {
            JSONObject u = r.user();
            if (Store.today().equals(u.getString("lastSignIn"))) throw fail("今天已经签到过了");
            s.coins(u, 2, "每日签到");
            u.put("lastSignIn", Store.today());
            return new JSONObject();
        });
        srv.route("V3", r -> obj("userId", String.valueOf(uid(thirdPartyCheck(s, r, 1)))));
        srv.route("shareUrl", r -> {
            thirdPartyCheck(s, r, 2);
            return new JSONObject();
        });
    }

    static JSONObject byTelephone(Store s, String tel) {
        for (JSONObject u : s.users.values()) if (tel.equals(u.getString("telephone"))) return u;
        return null;
    }

    /** The client may send the password as typed or as its MD5 hex. */
    static boolean passwordMatches(String stored, String sent) {
        return stored != null && (stored.equals(sent) || stored.equalsIgnoreCase(Store.md5(sent))
                || sent.equalsIgnoreCase(Store.md5(stored)));
    }

    /** After the 30-day grace period a cancelled account is closed for good. */
    static void closeIfDue(Store s, JSONObject u) {
        if (u.getIntValue("status") == 2 && u.getLongValue("cancelCloseTime") <= now()) {
            u.put("status", -4);
            s.tokens.values().removeIf(id -> id == uid(u));
        }
    }

    /** bean/me/LoginRegisterResult. */
    private static JSONObject loginResult(Store s, JSONObject u, Req r) {
        int logins = u.getIntValue("loginCount") + 1;
        u.put("loginCount", logins);
        JSONObject login = obj("serial", r.s("serial"), "loginTime", now(), "latitude", r.s("latitude"), "longitude", r.s("longitude"),
                "model", r.s("model"), "osVersion", r.s("osVersion"), "offlineTime", u.getLongValue("offlineTime"),
                "isFirstLogin", logins == 1 ? 1 : 0);
        String pwd = u.getString("password");
        List<Integer> role = new ArrayList<>();
        if (Store.empType(u, "1")) role.add(1);
        if (Store.empType(u, "2")) role.add(2);
        return obj("access_token", s.newToken(u), "expires_in", 7 * 86400, "login", login, "myInviteCode", u.getString("inviteCode"),
                "nickname", u.getString("nickname"), "password", pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : Store.md5(pwd),
                "payPassword", u.getString("payPassword") == null ? 0 : 1, "status", u.getIntValue("status"),
                "telephone", u.getString("telephone"), "userId", String.valueOf(uid(u)), "role", role,
                "friendCount", s.rel(uid(u)).friends.size(), "areaCode", "86",
                "dataCompleted", u.getString("avatarUrl") != null && u.get("birthday") != null && u.get("sex") != null);
    }

    /** Validates everything on a copy; the user changes only when all fields are accepted. */
    private static Object updateProfile(Store s, Req r) {
        JSONObject orig = r.user(), u = new JSONObject(true);
        u.putAll(orig);
        boolean audited = u.getBooleanValue("idcardAudit");
        if (r.has("nickname")) {
            String n = r.s("nickname");
            if (n.length() > 20) throw fail("昵称不能超过20个字");
            s.checkText(n);
            u.put("nickname", n);
        }
        if (r.has("avatarUrl")) u.put("avatarUrl", r.s("avatarUrl"));
        if (r.has("sex")) {
            int sex = r.i("sex", -1);
            if (sex != 0 && sex != 1) throw fail("性别参数错误");
            if (audited && u.get("sex") != null && sex != u.getIntValue("sex")) throw fail("认证用户不能修改性别");
            u.put("sex", sex);
        }
        if (r.has("birthday")) {
            long b = r.l("birthday", 0);
            if (b > now()) throw fail("出生日期不正确");
            if (audited && u.get("birthday") != null && b != u.getLongValue("birthday")) throw fail("认证用户不能修改出生日期");
            u.put("birthday", b);
        }
        if (r.has("cityId") && audited && u.get("cityId") != null && r.i("cityId", 0) != u.getIntValue("cityId")) {
            throw fail("认证用户不能修改籍贯");
        }
        for (String k : new String[]{"height", "provinceId", "cityId", "workAreaProvinceId", "workAreaCityId"}) {
            if (r.has(k)) u.put(k, r.i(k, 0));
        }
        String[][] dictFields = {{"educationBackground", "EducationBackground", "1"}, {"monthlySalary", "MonthlySalary", "1"},
                {"profession", "Profession", "5"}, {"hobbies", "Hobby", "8"}};
        for (String[] f : dictFields) {
            if (!r.has(f[0])) continue;
            List<String> ids = Store.split(r.s(f[0]));
            if (ids.size() > Integer.parseInt(f[2])) throw fail("选择过多：" + f[0]);
            for (String id : ids) if (!s.inDict(f[1], id)) throw fail("选项无效：" + f[0]);
            u.put(f[0], String.join(",", ids));
        }
        if (r.has("maritalStatus")) {
            setMarital(s, u, r.s("maritalStatus"));
        } else if (r.has("single")) {
            u.put("single", r.i("single", 1) == 1 ? 1 : 0);
        }
        orig.putAll(u);
        return new JSONObject();
    }

    /** maritalStatus is an id of dict 231 (single) or 235 (not single); it decides "single". */
    private static void setMarital(Store s, JSONObject u, String status) {
        boolean single = s.inDict("single_status", status);
        if (!single && !s.inDict("nosingle_status", status)) throw fail("婚姻状态无效");
        if (u.getBooleanValue("idcardAudit") && MARRIED.equals(u.getString("maritalStatus")) && !MARRIED.equals(status)) {
            throw fail("已婚修改为其他状态，需上传相关证明图片");
        }
        u.put("maritalStatus", Integer.parseInt(status));
        u.put("single", single ? 1 : 0);
    }

    private static JSONObject authRecord(JSONObject u) {
        JSONObject rec = u.getJSONObject("auth");
        if (rec == null) {
            rec = obj("userId", uid(u), "verifyType", 1, "status", 0, "createTime", now());
            u.put("auth", rec);
        }
        return rec;
    }

    /** Our own /files/ URLs must name an uploaded file; other URLs are taken as they are. */
    static String checkImage(Store s, String url) {
        if (url != null && url.startsWith(s.base + "/files/") && s.fileOf(url) == null && !url.contains("/files/seed_")) {
            throw fail("图片不存在，请重新上传");
        }
        return url;
    }

    /** V3 / shareUrl: secret = md5(appId + userId + md5(access_token + time) + md5(appSecret)). */
    private static JSONObject thirdPartyCheck(Store s, Req r, int type) {
        JSONObject u = r.user();
        if (r.i("type", type) != type) throw fail("type 参数错误");
        String appId = r.need("appId"), appSecret = r.need("appSecret");
        JSONObject app = null;
        for (JSONObject a : s.apps) if (appId.equals(a.getString("appId")) && appSecret.equals(a.getString("appSecret"))) app = a;
        if (app == null) throw fail("应用未授权");
        if (!String.valueOf(uid(u)).equals(r.s("userId"))) throw fail("用户不匹配");
        String expect = Store.md5(appId + uid(u) + Store.md5(r.s("access_token") + r.need("time")) + Store.md5(appSecret));
        if (!expect.equalsIgnoreCase(r.need("secret"))) throw fail("签名错误");
        return u;
    }
}
