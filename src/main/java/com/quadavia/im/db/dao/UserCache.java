package com.quadavia.im.db.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.log.AppLog;

import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import okhttp3.Call;

/**
 * The users' profiles as last stored on this device, one JSON record per user id, in their own
 * preferences file. The login session keeps the logged-in user separately (AppContext); this
 * cache only mirrors what the screens save into it.
 */
public class UserCache {
    private static final String PREFS = "user_cache";

    private static UserCache instance;

    private UserCache() {
    }

    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    /** Forgets every stored profile. */
    public void clear() {
        prefs().edit().clear().apply();
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user under its id, replacing the earlier record. False when the user has no id
     * or the record could not be written.
     */
    public boolean saveUser(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        try {
            return prefs().edit().putString(user.getUserId(), JSON.toJSONString(user)).commit();
        } catch (Exception e) {
            AppLog.error("保存用户资料失败，", e);
            return false;
        }
    }

    public void updateUser(User user) {
        saveUser(user);
    }

    /**
     * The stored user, or the logged-in user when that one has no record yet; null for any other
     * user without a record.
     */
    private User getUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String json = prefs().getString(userId, null);
        if (json != null) {
            try {
                return JSON.parseObject(json, User.class);
            } catch (Exception e) {
                AppLog.error("读取用户缓存失败，", e);
            }
        }
        User self = AppContext.getSelf();
        if (self != null && userId.equals(self.getUserId())) {
            try {
                return (User) self.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
        return null;
    }

    public void updateAvatar(String userId, String avatarUrl) {
        User user = getUser(userId);
        if (user != null) {
            user.setAvatarUrl(avatarUrl);
            saveUser(user);
        }
    }

    public void updateAvatarUrl(String userId, String avatarUrl) {
        updateAvatar(userId, avatarUrl);
    }

    /**
     * Marks the user's identity as verified.
     */
    public void updateIdcardAudit(String userId) {
        User user = getUser(userId);
        if (user != null) {
            user.setIdcardAudit(true);
            saveUser(user);
        }
    }

    /**
     * Reads the user's profile again from the server (userGetUrl) and stores it. Without a
     * session, or when the request fails, the stored record stays as it was.
     */
    public void refresh(String userId) {
        String accessToken = AppContext.getConfig().accessToken;
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userId", userId);
        HttpClient.get().url(AppContext.getConfig().userGetUrl).params(params).build().execute(new JsonCallback<User>(User.class) {
            @Override
            public void onResponse(ApiResponse<User> response) {
                User user = response.getData();
                if (response.getResultCode() != 1 || user == null) {
                    return;
                }
                if (TextUtils.isEmpty(user.getUserId())) {
                    user.setUserId(userId);
                }
                saveUser(user);
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLog.debugWithTag("UserCache", "refresh " + userId + " failed: " + e.getMessage());
            }
        });
    }
}
