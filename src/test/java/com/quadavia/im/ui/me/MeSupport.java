package com.quadavia.im.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.FillBasicInfoActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.fragment.MeFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.ApiServer;

/** Test support for the Me tab and account jobs: a real login, server reads, dialogs. */
public final class MeSupport {
    private MeSupport() {
    }

    /** Starts the stand-in server, with the Qiniu stand-in's upload address on it too. */
    public static ApiServer startServer() {
        ApiServer server = TestApp.startServer();
        System.setProperty("qiniu.upload.url", server.getBaseUrl() + "/upload");
        return server;
    }

    /** Logs in through the login screen and the data sync, as a user does; returns the main screen. */
    public static MainActivity login(String phone) {
        LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return TestApp.next(TestApp.next(login, DataDownloadActivity.class), MainActivity.class);
    }

    /** Selects the main screen's Me tab and answers its fragment. */
    public static MeFragment meTab(MainActivity main) {
        main.selectTab(R.id.rb_tab_me);
        return (MeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_me));
    }

    /** Opens the settings from the Me tab's setting row. */
    public static SettingActivity settings(MainActivity main) {
        MeFragment me = meTab(main);
        pause();
        me.getView().findViewById(R.id.setting_rl).performClick();
        return TestApp.next(main, SettingActivity.class);
    }

    /** Logs the phone in and opens its basic profile from the Me tab's top row, as the user does. */
    public static FillBasicInfoActivity openBasicInfo(String phone) {
        MainActivity main = login(phone);
        MeFragment me = meTab(main);
        pause();
        me.getView().findViewById(R.id.info_rl).performClick();
        return TestApp.next(main, FillBasicInfoActivity.class);
    }

    /** Ends the session, as logging out does, so that another account can log in. */
    public static void logoutForNext() {
        com.quadavia.im.helper.LoginHelper.notifyLogout(org.robolectric.RuntimeEnvironment.getApplication());
        AppContext.logout();
    }

    /** A small picture file on the device, as the image picker hands back. */
    public static String photo(android.content.Context context, String name) {
        java.io.File f = new java.io.File(context.getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return f.getAbsolutePath();
    }

    /**
     * Lets the click throttle (600 ms) pass before the next click. Its last click time is a static
     * that outlives a test, while the clock starts again with each test, so it is cleared too.
     */
    public static void pause() {
        TestApp.freshClicks();
    }

    /** Calls the stand-in server as a second client would (POST form); answers the envelope. */
    public static JSONObject call(ApiServer server, String field, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/api/" + field)
                .post(form.build()).build()).execute()) {
            String type = r.header("Content-Type", "");
            return type.contains("json") ? JSON.parseObject(r.body().string()) : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The signed-in user as the server now stores it. */
    public static JSONObject me(ApiServer server) {
        JSONObject r = call(server, "userInfoUrl", "access_token", AppContext.getSession().accessToken);
        assertEquals(r.toJSONString(), 1, r.getIntValue("resultCode"));
        return r.getJSONObject("data");
    }

    /** A part of the server's store that no endpoint reads back (e.g. "reports", "companies"). */
    @SuppressWarnings("unchecked")
    public static <T> T stored(ApiServer server, String name) {
        try {
            Field f = ApiServer.class.getDeclaredField("store");
            f.setAccessible(true);
            Object store = f.get(server);
            Field g = store.getClass().getDeclaredField(name);
            g.setAccessible(true);
            return (T) g.get(store);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of a dialog: an AlertDialog's message or the app's dialogs' tv_content. */
    private static String message(Dialog d) {
        if (d instanceof AlertDialog) {
            return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        }
        TextView content = d.findViewById(R.id.tv_content);
        return content == null ? "" : content.getText().toString();
    }

    /** Waits for a showing dialog whose message holds the given text. */
    public static Dialog awaitAlert(String containing) {
        Dialog[] found = new Dialog[1];
        TestApp.await(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && message(shown.get(i)).contains(containing)) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the OK button of a dialog. */
    public static void ok(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            assertTrue(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        } else {
            assertTrue(dialog.findViewById(R.id.btn_confirm).performClick());
        }
    }

    /** The text of a view. */
    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a view inside a row or layout. */
    public static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
