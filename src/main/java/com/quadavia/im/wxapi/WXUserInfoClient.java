/*
 * Signs in with WeChat's OAuth endpoints. getAccessToken trades a sign-in code for WeChat's raw
 * JSON answer, and parseOpenid reads the openid from that text. getUserInfo parses the same text
 * into a WXUploadResult and fetches the profile from /sns/userinfo, which fastjson turns into a
 * WXUserInfo. Both requests start from baseUrl and block until the response arrives.
 */
package com.quadavia.im.wxapi;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.WXUploadResult;
import com.quadavia.im.bean.WXUserInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXUserInfoClient {
    /** The setting that points the WeChat API at its host; the string resource is its default. */
    public static final String KEY_WX_BASE_URL = "wx_api_base_url";
    /** The app's id and secret at WeChat (placeholders, as the payment screens have). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private WXUserInfoClient() {

    }

    @WorkerThread
    private static WXUserInfo requestUserInfo(WXUploadResult uploadResult) throws IOException {
        String userInfoUrl = baseUrl() + "/sns/userinfo";
        // addQueryParameter encodes each value, so characters in the token or openid that are
        // special in a URL are escaped.
        HttpUrl userInfoHttpUrl = HttpUrl.parse(userInfoUrl).newBuilder()
                .addQueryParameter("access_token", uploadResult.getAccess_token())
                .addQueryParameter("openid", uploadResult.getOpenid())
                .build();
        // A fresh client is built for each profile request; nothing is shared with
        // getAccessToken's client.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .build();
        Response response = httpClient.newCall(new Request.Builder().url(userInfoHttpUrl).build()).execute();
        // The whole body is read into a string before parsing.
        return JSON.parseObject(response.body().string(), WXUserInfo.class);
    }

    private static String baseUrl() {
        Context app = MyApplication.getInstance();
        // The setting is read again on every request, so a changed host takes effect on the next
        // call. When the setting is absent, the string resource is used.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(KEY_WX_BASE_URL, app.getString(R.string.wx_api_base_url));
    }

    /**
     * Exchanges the code of a WeChat sign-in for WeChat's answer holding access_token and openid,
     * the JSON text that getUserInfo and parseOpenid read.
     */
    @WorkerThread
    public static String getAccessToken(String code) throws IOException {
        HttpUrl url = HttpUrl.parse(baseUrl() + "/sns/oauth2/access_token").newBuilder()
                .addQueryParameter("appid", APP_ID)
                .addQueryParameter("secret", APP_SECRET)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        // Try-with-resources closes the response once the body has been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Expects the JSON text returned by getAccessToken. It blocks on the profile request, so it
     * also has to run off the main thread.
     */
    public static WXUserInfo getUserInfo(String result) throws IOException {
        WXUploadResult uploadResult = JSON.parseObject(result, WXUploadResult.class);
        return requestUserInfo(uploadResult);
    }

    /**
     * Parses the text locally and makes no network call.
     */
    public static String parseOpenid(String result) {
        WXUploadResult uploadResult = JSON.parseObject(result, WXUploadResult.class);
        return uploadResult.getOpenid();
    }
}
