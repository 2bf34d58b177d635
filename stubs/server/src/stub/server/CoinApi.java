/*
 * Stand-in for the app's API server: coins (真约币), wallet (零钱), recharge orders, presents,
 * statements, self-promotion ("置顶") and the dictionary.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static stub.server.ApiError.fail;
import static stub.server.Store.now;
import static stub.server.Store.obj;
import static stub.server.Store.uid;

final class CoinApi {
    private CoinApi() {
    }

    static void register(ApiServer srv) {
        Store s = srv.store;

        srv.route("balanceUrl", r -> balance(r.user()));
        srv.route("coinBalanceUrl", r -> balance(r.user()));

        // codes: comma list of dictionary codes (e.g. recharge_coin_list) or ids (e.g. 195); none = all.
        srv.route("dictUrl", r -> {
            JSONObject o = new JSONObject(true);
            List<String> codes = Store.split(r.s("codes", r.s("ids")));
            for (JSONObject d : s.dicts.values()) {
                String code = d.getString("code");
                if (codes.isEmpty() || codes.contains(code)) o.put(code, d.getJSONArray("items"));
                else if (codes.contains(d.getString("id"))) o.put(d.getString("id"), d.getJSONArray("items"));
            }
            return o;
        });

        // WeChat (payType 2) or Alipay (payType 1) order for coins; paid later by ApiServer.markPaid.
        srv.route("rechargeCoinPayUrl", r -> {
            JSONObject u = r.user();
            JSONObject item = rechargeItem(s, r);
            int payType = r.i("payType", 2);
            if (payType != 1 && payType != 2) throw fail("不支持的支付方式");
            JSONObject pay = s.newPayment(u, "coin", item.getIntValue("weight"), item.getString("name"), payType);
            pay.put("coins", item.getIntValue("weight"));
            return s.payAnswer(pay, payType);
        });
        srv.route("balanceRechargeCoinUrl", r -> {
            JSONObject u = r.user();
            JSONObject item = rechargeItem(s, r);
            s.checkPaySecret(u, r, r.s("price"));
            int price = item.getIntValue("weight");
            s.wallet(u, -price, "零钱充值真约币");
            s.coins(u, price, "充值真约币");
            return new JSONObject();
        });
        // Sets (none yet) or changes the wallet pay password: payPassword = md5(new password);
        // oldPayPassword = md5(current password), needed when one is set.
        srv.route("payPasswordUpdateUrl", r -> {
            JSONObject u = r.user();
            String next = r.need("payPassword");
            if (!next.matches("[0-9a-fA-F]{32}")) throw fail("支付密码格式错误");
            String current = u.getString("payPassword");
            if (current != null && !current.isEmpty()) {
                if (!r.has("oldPayPassword")) throw fail("请输入原支付密码");
                if (!r.s("oldPayPassword").equalsIgnoreCase(Store.payPasswordMd5(current))) throw fail("原支付密码错误");
            }
            u.put("payPassword", next.toLowerCase());
            return new JSONObject();
        });
        srv.route("consumeRecordUrl", r -> {
            int me = uid(r.user());
            int type = r.i("moneyType", 1);
            long begin = r.l("begin", 0), end = r.l("end", Long.MAX_VALUE);
            List<JSONObject> newestFirst = new java.util.ArrayList<>(s.records);
            java.util.Collections.reverse(newestFirst);
            return newestFirst.stream()
                    .filter(x -> x.getIntValue("userId") == me && x.getIntValue("moneyType") == type
                            && x.getLongValue("time") >= begin && x.getLongValue("time") < end)
                    .sorted(Comparator.comparingLong((JSONObject x) -> -x.getLongValue("time")))
                    .map(x -> obj("time", x.getLongValue("time"), "desc", x.getString("desc"), "money", x.getDoubleValue("money")))
                    .collect(Collectors.toList());
        });
        srv.route("presentUrl", r -> {
            JSONObject u = r.user();
            JSONObject to = r.target("targetUserId");
            if (to == u) throw fail("不能赠送给自己");
            int price = r.needInt("price");
            if (price <= 0 || r.d("price", 0) != price) throw fail("赠送数量必须是正整数");
            s.checkPaySecret(u, r, r.s("price"));
            s.coins(u, -price, "赠送给" + to.getString("nickname"));
            s.coins(to, price, "收到" + u.getString("nickname") + "的赠送");
            return new JSONObject();
        });

        srv.route("coinTopsUrl", r -> {
            JSONObject u = r.user();
            List<JSONObject> active = Store.filter(s.users.values(), x -> Store.stickCoin(x) > 0);
            JSONObject o = obj("total", active.size(), "maxCost", active.stream().mapToInt(Store::stickCoin).max().orElse(0), "userId", uid(u));
            if (Store.stickCoin(u) > 0) {
                long begin = u.getLongValue("stickBegin"), end = u.getLongValue("stickEnd");
                o.putAll(obj("id", uid(u), "coin", u.getIntValue("stickCoin"), "begin", begin, "end", end, "createTime", begin,
                        "remain_days", (int) ((end - now() + 86399) / 86400)));
            }
            return o;
        });
        // New promotion: coin per day × days. While one runs, coin is added per day for the days left.
        srv.route("coinTopsSubmitUrl", r -> {
            JSONObject u = r.user();
            if (!u.getBooleanValue("idcardAudit")) throw fail("请先完成实名认证");
            int coin = r.needInt("coin");
            if (coin <= 0) throw fail("约币出价必须大于0");
            if (Store.stickCoin(u) > 0) {
                int days = (int) ((u.getLongValue("stickEnd") - now() + 86399) / 86400);
                s.coins(u, -coin * days, "追加自荐置顶");
                u.put("stickCoin", u.getIntValue("stickCoin") + coin);
            } else {
                int days = r.needInt("days");
                if (days <= 0 || days > 365) throw fail("置顶天数无效");
                s.coins(u, -coin * days, "自荐置顶");
                u.put("stickCoin", coin);
                u.put("stickBegin", now());
                u.put("stickEnd", now() + days * 86400L);
            }
            return new JSONObject();
        });
    }

    /** Balance bean: wallet money and coins. */
    static JSONObject balance(JSONObject u) {
        return obj("balance", u.getDoubleValue("balance"), "coinBalance", u.getIntValue("coins"));
    }

    /** The recharge_coin_list entry named by rechargeCoinItem; price must be its weight. */
    private static JSONObject rechargeItem(Store s, Req r) {
        String id = r.need("rechargeCoinItem");
        JSONArray items = s.dicts.get("recharge_coin_list").getJSONArray("items");
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (item.getString("id").equals(id)) {
                if (r.has("price") && r.d("price", 0) != item.getIntValue("weight")) throw fail("充值金额与面额不符");
                return item;
            }
        }
        throw fail("充值面额不存在");
    }
}
