package com.quadavia.im.ui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.me.LoginRegisterResult;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stub.server.ApiServer;

/**
 * A seeded account logged in by a real login call, then the main screen as the app opens it; and
 * plain calls to the stand-in server to read what it stored.
 */
public final class Accounts {
    private Accounts() {
    }

    /** Logs the seeded phone in (password 123456) and opens the main screen through the data download, as the login screen does. */
    public static MainActivity login(ApiServer server, String phone) {
        String digest = Md5Util.md5("123456");
        JSONObject data = call(server, null, "loginUrl", "telephone", phone, "password", digest);
        LoginRegisterResult result = data.toJavaObject(LoginRegisterResult.class);
        if (!LoginHelper.setLoginUser(RuntimeEnvironment.getApplication(), null, phone, digest, result)) {
            throw new AssertionError("login refused");
        }
        DataDownloadActivity download = Robolectric.buildActivity(DataDownloadActivity.class).setup().get();
        return TestApp.next(download, MainActivity.class);
    }

    /** The "data" of a GET to the server's field path, with the given token (null: the app's own). */
    public static <T> T call(ApiServer server, String token, String field, String... params) {
        try {
            StringBuilder q = new StringBuilder("access_token=").append(token != null ? token
                    : AppContext.getConfig().accessToken == null ? "" : AppContext.getConfig().accessToken);
            for (int i = 0; i < params.length; i += 2) {
                q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/" + field + "?" + q).openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            }
            JSONObject answer = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (answer.getIntValue("resultCode") != 1) {
                throw new AssertionError(field + ": " + answer.getString("resultMsg"));
            }
            @SuppressWarnings("unchecked") T data = (T) answer.get("data");
            return data;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
