/*
 * Drives a logged-in session for tests by posting forms to the stub server over HTTP and by
 * reading the dialogs Robolectric records. login posts the phone with the MD5 of a fixed password
 * and hands the answer to LoginHelper.setLoginUser. It then fetches the user info and stores it
 * with AppContext.setSelf. call picks its endpoint by reading a public field of
 * AppContext.getConfig() by name through reflection. It adds the stored access token whenever
 * AppContext reports a login. shownMessage and confirm both act on the dialog that latestDialog
 * picks.
 */
package com.quadavia.im.ui.activities;

import com.quadavia.im.TestApp;
import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.LoginRegisterResult;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Md5Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Logs a seeded account in the way the login screen does, and reads the server's answers. */
final class Session {
    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private Session() {
    }

    /** The login call, LoginHelper.setLoginUser and the user info the data download keeps. */
    static void login(String phone) {
        TestApp.freshClicks();
        // The one digest goes both to the server and to setLoginUser, so the stored login and the
        // server check use the same value.
        String digest = Md5Util.md5("123456");
        JSONObject answer = call("loginUrl", "telephone", phone, "password", digest);
        LoginRegisterResult result = answer.getJSONObject("data").toJavaObject(LoginRegisterResult.class);
        // A false return fails the test at once instead of going on without a stored login.
        if (!LoginHelper.setLoginUser(RuntimeEnvironment.getApplication(), null, phone, digest, result)) {
            throw new AssertionError("login refused");
        }
        MyApplication.getInstance().savePayPassword(result.getUserId(), result.getPayPassword());
        // Ordered after setLoginUser: call adds access_token only when AppContext.isLoggedIn()
        // holds at the time of the request.
        User self = call("userInfoUrl").getJSONObject("data").toJavaObject(User.class);
        AppContext.setSelf(self);
    }

    /** A POST to the server with the session's token; the answer envelope. */
    static JSONObject call(String field, String... args) {
        FormBody.Builder form = new FormBody.Builder();
        // The login request itself goes out without a token; later calls carry it.
        if (AppContext.isLoggedIn()) {
            form.add("access_token", AppContext.getLoginInfo().accessToken);
        }
        // args are read as name/value pairs, so ("partyId", "2", "ticketId", "21") gives two
        // fields; the count must be even or args[i + 1] runs past the end.
        for (int i = 0; i < args.length; i += 2) {
            form.add(args[i], args[i + 1]);
        }
        String url = urlOf(field);
        // execute() blocks the test thread until the answer arrives, and try-with-resources closes
        // the response after its body is read.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // Callers read fields such as "data" or "resultCode" from this parsed envelope.
            return JSON.parseObject(r.body().string());
        } catch (IOException e) {
            // A network failure becomes an AssertionError, so the test fails rather than getting a
            // null answer.
            throw new AssertionError(e);
        }
    }

    private static String urlOf(String field) {
        try {
            // getField finds only public fields, inherited ones included; for example "loginUrl"
            // returns the config's loginUrl value. An unknown or non-public name ends in an
            // AssertionError.
            return (String) AppContext.getConfig().getClass().getField(field).get(AppContext.getConfig());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Row `position` of a pull-to-refresh list as its adapter draws it. */
    static android.view.View row(com.handmark.pulltorefresh.library.PullToRefreshListView list, int position) {
        android.widget.ListView lv = list.getRefreshableView();
        // Adapter positions count header views, so with one header, list position 0 is adapter
        // index 1; a null convertView asks the adapter for a new row.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    /** The message of the latest dialog showing: a ConfirmDialog's text or an AlertDialog's message. */
    static String shownMessage() {
        Dialog d = latestDialog();
        // An AlertDialog has no tv_content, so its message is read through its Robolectric shadow
        // instead.
        if (d instanceof android.app.AlertDialog) {
            CharSequence m = org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage();
            return m == null ? null : m.toString();
        }
        // Gives null when no matching dialog is showing.
        return d == null ? null : ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    /** Clicks the confirm button of the latest dialog showing. */
    static void confirm() {
        Dialog d = latestDialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            // Needs a matching dialog to be showing; a dialog that is not an AlertDialog is
            // expected to hold btn_confirm.
            d.findViewById(R.id.btn_confirm).performClick();
        }
    }

    /**
     * Walks the shown dialogs from newest to oldest. It skips dismissed ones and any dialog that
     * is neither an AlertDialog nor holds tv_content, and gives null if none is left.
     */
    static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d instanceof android.app.AlertDialog || d.findViewById(R.id.tv_content) != null)) {
                return d;
            }
        }
        return null;
    }
}
