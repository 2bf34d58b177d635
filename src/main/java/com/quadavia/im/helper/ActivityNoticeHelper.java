/*
 * Fetches activity reminder data from three server endpoints and keeps the results in static
 * fields, so other code can read them without holding an instance. Each load method sends the
 * session access token and applies its result only when the result code is 1. It then calls the
 * caller's callback in every outcome, network errors included. The static clearReadActivities
 * later filters out ids whose read flag has since been stored in preferences, but only when no
 * orders and no new count are flagged.
 */
package com.quadavia.im.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.StringUtils2;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 活动通知辅助类。负责加载并缓存各类活动提醒数据。
 */
public class ActivityNoticeHelper {

    /**
     * loadActivities appends to this list without emptying it first, while clearReadActivities
     * replaces it with a filtered copy.
     */
    public static List<Integer> pendingActivityIds = new ArrayList<>();
    /**
     * True when pendingActivityIds was non-empty after the last load or filtering pass.
     */
    public static boolean hasPendingActivities = false;
    /**
     * Set by loadActivityOrders: true when the first page of status "1" orders came back
     * non-empty.
     */
    public static boolean hasActivityOrders = false;
    /**
     * Set by loadPendingCount when the server reports a count above zero.
     */
    public static boolean hasPendingCount = false;

    private Context context;
    private AppContext session;

    public ActivityNoticeHelper(Context context, AppContext session) {
        this.context = context;
        this.session = session;
    }

    /**
     * 加载活动通知
     */
    public void loadActivities(final ActionCallback callback) {
        // Only the first page of at most 50 activities is requested; later pages are never loaded
        // here.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", session.getTokenInfo().accessToken);
        params.put("pageIndex", String.valueOf(1));
        params.put("pageSize", "50");

        HttpClient.request()
                .url(session.getConfig().requestGardenActivitiesUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Activities>(Activities.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error still calls back so a caller waiting on this load can
                        // continue; the static fields keep their earlier values.
                        callback.callback();
                    }

                    @Override
                    public void onResponse(ApiResponse<Activities> response) {
                        if (response.getResultCode() == 1) {
                            List<Activities.ListBean> list = response.getData().getList();
                            // An empty page returns early and leaves hasPendingActivities
                            // unchanged.
                            if (StringUtils2.isEmpty(list)) {
                                callback.callback();
                                return;
                            }

                            for (int i = 0; i < list.size(); i++) {
                                Activities.ListBean bean = list.get(i);
                                // An activity is pending when its status is 1, no read flag is
                                // stored under KEY_ACTIVITY_PREFIX plus its id, and it has no
                                // buyer order with a positive order id; e.g. id 7 with status 1,
                                // no stored flag and order id 0 is appended.
                                if (bean.getStatus() == 1
                                        && !PreferenceUtil.getBoolean(context, Constants.KEY_ACTIVITY_PREFIX + bean.getId(), false)) {
                                    if (bean.getBuyerOrder() == null || bean.getBuyerOrder().getOrderId() <= 0) {
                                        pendingActivityIds.add(bean.getId());
                                    }
                                }
                            }

                            // Computed from the whole list, including ids appended by earlier
                            // calls.
                            hasPendingActivities = !StringUtils2.isEmpty(pendingActivityIds);
                        }
                        // Result codes other than 1 also reach this call, with all fields left
                        // unchanged.
                        callback.callback();
                    }
                });
    }

    /**
     * 加载自上次记录时间以来的新数量
     */
    public void loadPendingCount(final ActionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", session.getTokenInfo().accessToken);
        // The per-user time is read from preferences; when none is stored, "0" is sent.
        params.put("lastTime", "" + PreferenceUtil.getLong(context, Constants.KEY_LAST_TIME_PREFIX + session.getSelf().getUserId(), 0L));

        HttpClient.request()
                .url(session.getConfig().orderListNewCountUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        callback.callback();
                    }

                    @Override
                    public void onResponse(ApiResponse<String> response) {
                        if (response.getResultCode() == 1) {
                            // The data arrives as a JSON string; fastjson's getIntValue yields 0
                            // when "count" is absent, which leaves the flag false.
                            JSONObject jo = JSON.parseObject(response.getData());
                            int count = jo.getIntValue("count");
                            hasPendingCount = count > 0;
                        }
                        callback.callback();
                    }
                });
    }

    /**
     * 加载活动订单
     */
    public void loadActivityOrders(final ActionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", session.getTokenInfo().accessToken);
        params.put("pageIndex", String.valueOf(1));
        // Only orders with status "1" are asked for; no page size is sent.
        params.put("status", "1");

        HttpClient.request()
                .url(session.getConfig().requestActivitiesOrderUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<ActivitiesOrder>(ActivitiesOrder.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        callback.callback();
                    }

                    @Override
                    public void onResponse(ApiResponse<ActivitiesOrder> response) {
                        if (response.getResultCode() == 1) {
                            // Only emptiness of the returned list matters, not its contents.
                            hasActivityOrders = !StringUtils2.isEmpty(response.getData().getList());
                        }
                        callback.callback();
                    }
                });
    }

    /**
     * 从待处理列表中移除已被标记的活动
     */
    public static void clearReadActivities(Context context) {
        // Filtering is skipped while orders or a new count are flagged, or when nothing is
        // pending; the list and flag then stay as they are.
        if (hasActivityOrders || hasPendingCount || StringUtils2.isEmpty(pendingActivityIds)) {
            return;
        }

        // Keeps only ids that still have no read flag; e.g. pending [3, 5] with the flag stored
        // for 5 gives [3], and hasPendingActivities stays true.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < pendingActivityIds.size(); i++) {
            int id = pendingActivityIds.get(i);
            if (!PreferenceUtil.getBoolean(context, Constants.KEY_ACTIVITY_PREFIX + id, false)) {
                list.add(id);
            }
        }
        // Clearing the old list object before replacing the field means any other holder of a
        // reference to it sees it empty.
        pendingActivityIds.clear();
        pendingActivityIds = list;
        hasPendingActivities = !StringUtils2.isEmpty(pendingActivityIds);
    }

    /**
     * 加载完成回调接口
     */
    public interface ActionCallback {
        /**
         * Each load method invokes this once per request, whether it succeeded, got a non-1 result
         * code or failed on the network.
         */
        void callback();
    }
}
