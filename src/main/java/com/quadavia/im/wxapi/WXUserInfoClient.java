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

    private WXUserInfoClient() {

    }

    /**
     * execute() blocks until the response arrives, so this must run off the main thread.
     */
    @WorkerThread
    private static WXUserInfo requestUserInfo(WXUploadResult uploadResult) throws IOException {
        Context app = MyApplication.getInstance();
        String userInfoUrl = PreferenceManager.getDefaultSharedPreferences(app)
                .getString(KEY_WX_BASE_URL, app.getString(R.string.wx_api_base_url)) + "/sns/userinfo";
        HttpUrl userInfoHttpUrl = HttpUrl.parse(userInfoUrl).newBuilder()
                .addQueryParameter("access_token", uploadResult.getAccess_token())
                .addQueryParameter("openid", uploadResult.getOpenid())
                .build();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .build();
        Response response = httpClient.newCall(new Request.Builder().url(userInfoHttpUrl).build()).execute();
        return JSON.parseObject(response.body().string(), WXUserInfo.class);
    }

    public static WXUserInfo getUserInfo(String result) throws IOException {
        // The result JSON must carry access_token and openid; both go into the userinfo query
        // string.
        WXUploadResult uploadResult = JSON.parseObject(result, WXUploadResult.class);
        return requestUserInfo(uploadResult);
    }

    /**
     * Parses locally without a network call, so it can run on any thread.
     */
    public static String parseOpenid(String result) {
        WXUploadResult uploadResult = JSON.parseObject(result, WXUploadResult.class);
        return uploadResult.getOpenid();
    }
}
