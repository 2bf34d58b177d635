/*
 * Builds filter parameter maps and passes them through requestUsers to the user search endpoint,
 * while loadAllUsers sends no filters to a separate list endpoint. fetchUserList adds the token
 * and paging, sends the request and routes the result to UserListCallback. On failure it calls
 * onFailure and then shows a toast. The toast uses the server message, falls back to
 * data_exception when that message is empty, and becomes a network error toast when the request
 * itself fails.
 */
package com.quadavia.im.helper;

import android.content.Context;
import android.text.TextUtils;

import com.quadavia.im.R;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 用户列表加载辅助类。负责从服务端拉取各类用户列表，支持按兴趣、性别、地点等条件筛选。
 */
public class UserListLoader {

    private Context context;
    private AppContext session;

    public UserListLoader(Context context, AppContext session) {
        this.context = context;
        this.session = session;
    }

    /**
     * 按条件加载用户列表
     */
    private void requestUsers(HashMap<String, String> keyValue, int page, final UserListCallback callback) {
        // Every filtered loader goes through here, so they all share requestAllUserMsgUrl.
        fetchUserList(keyValue, page, callback, session.getConfig().requestAllUserMsgUrl);
    }

    /**
     * 加载指定性别的推荐用户列表
     */
    public void loadUsersBySex(int sex, int page, UserListCallback callback) {
        HashMap<String, String> keyValue = new HashMap<>();
        // The sex value is sent as its decimal string unchanged.
        keyValue.put("sex", String.valueOf(sex));
        keyValue.put("isRecommend", "1");
        requestUsers(keyValue, page, callback);
    }

    /**
     * 加载附近的人
     */
    public void loadNearbyUsers(int sex, double latitude, double longitude, int page, UserListCallback callback) {
        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put("sex", String.valueOf(sex));
        keyValue.put("latitude", String.valueOf(latitude));
        keyValue.put("longitude", String.valueOf(longitude));
        // The distance is fixed at "5000" and results are ordered by distance.
        keyValue.put("distance", "5000");
        keyValue.put("isRecommend", "1");
        keyValue.put("orderMode", "distance");
        requestUsers(keyValue, page, callback);
    }

    /**
     * 按兴趣加载用户列表
     */
    public void loadUsersByHobbies(String hobbies, int page, UserListCallback callback) {
        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put("hobbies", hobbies);
        keyValue.put("isRecommend", "1");
        requestUsers(keyValue, page, callback);
    }

    /**
     * 按省市加载用户列表
     */
    public void loadUsersByProvinceCity(int provinceId, int cityId, int page, UserListCallback callback) {
        HashMap<String, String> keyValue = new HashMap<>();
        // Unlike the other filters, no isRecommend flag is sent here.
        keyValue.put("provinceId", String.valueOf(provinceId));
        keyValue.put("cityId", String.valueOf(cityId));
        requestUsers(keyValue, page, callback);
    }

    /**
     * 按自定义参数加载用户列表
     */
    public void loadUsersWithParams(HashMap<String, String> params, int page, UserListCallback callback) {
        // The caller's map is sent as given, and fetchUserList adds access_token, pageIndex and
        // pageSize to it, overwriting same-named entries.
        requestUsers(params, page, callback);
    }

    /**
     * 不带筛选条件加载用户列表
     */
    public void loadAllUsers(int page, UserListCallback callback) {
        // A fresh map means only the token and paging fields are sent.
        fetchUserList(new HashMap<String, String>(), page, callback, session.getConfig().requestAllUserListUrl);
    }

    private void fetchUserList(HashMap<String, String> params, int page, final UserListCallback callback, String url) {
        // Filled into the passed map, replacing any entries with these keys.
        params.put("access_token", session.getTokenInfo().accessToken);
        params.put("pageIndex", String.valueOf(page));
        // Page size is fixed at 16, while the page index is passed through as given; e.g. page 2
        // is sent as "2".
        params.put("pageSize", "16");

        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new ListCallback<UserListBean>(UserListBean.class) {
                    @Override
                    public void onResponse(ApiResult<UserListBean> response) {
                        if (response.getResultCode() == 1) {
                            // The server's list is handed over unchanged, even when empty.
                            callback.onSuccess(response.getData());
                        } else {
                            // The caller is told of the failure before the toast is shown.
                            callback.onFailure();
                            if (TextUtils.isEmpty(response.getResultMsg())) {
                                ToastUtils.showToast(context, R.string.data_exception);
                            } else {
                                ToastUtils.showToast(context, response.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onFailure();
                        ToastUtils.showNetworkError(context);
                    }
                });
    }

    /**
     * 加载完成回调接口
     */
    public interface UserListCallback {
        /**
         * Receives the list returned for the requested page.
         */
        void onSuccess(List<UserListBean> data);

        /**
         * Called on non-1 result codes and on network errors, with no details passed.
         */
        void onFailure();
    }
}
