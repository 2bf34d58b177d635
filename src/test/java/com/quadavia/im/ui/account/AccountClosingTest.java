/*
 * Exercises the account-closing screens against an API server started per test: the tips screen
 * reached from settings, the closing form, and the screen offering to undo a pending closing. UI
 * steps go through MeSupport helpers that log in, open settings, confirm alerts and call the API
 * directly, with MeSupport.pause before clicks. The form needs an image code and an SMS code,
 * which the test reads back by phone from ApiServer's static lookups once the server has issued
 * them. After each flow the test checks the server side by logging in through the API and reading
 * the account status in the answer.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.me.ReportActivity;
import com.quadavia.im.ui.me.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountClosingTest {
    /**
     * One seeded phone is used by all three tests; its expected user id is 20005.
     */
    private static final String PHONE = "13800020005";
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree holds none; it finds the captcha dialog's input without knowing its id.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The before-you-leave tips, from the settings' row. */
    private static CancelAccountTipsActivity tips(MainActivity main) {
        SettingActivity settings = MeSupport.settings(main);
        // Settings is opened first, then its cancel-account row starts the tips screen that
        // TestApp.next picks up.
        MeSupport.pause();
        settings.findViewById(R.id.rl_cancel_account).performClick();
        return TestApp.next(settings, CancelAccountTipsActivity.class);
    }

    /** The tips screen leads to feedback (and closes) or to closing the account (and stays). */
    @Test
    public void beforeYouLeaveTipsLeadToFeedbackOrClosing() {
        CancelAccountTipsActivity tips = tips(MeSupport.login(PHONE));
        MeSupport.pause();
        tips.findViewById(R.id.btn_cancel_account).performClick();
        // Going on to close starts the closing form but leaves the tips screen open; going to
        // feedback starts the report screen and finishes the tips screen.
        assertEquals(CancelAccountActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        assertFalse(tips.isFinishing());
        MeSupport.pause();
        tips.findViewById(R.id.btn_report).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tips.isFinishing());
    }

    /**
     * With the image code and the SMS code, closing the account logs out, closing the screens
     * left open, and the server holds the request.
     */
    @Test
    public void closingTheAccountNeedsBothCodesAndLogsOut() {
        MainActivity main = MeSupport.login(PHONE);
        CancelAccountTipsActivity tips = tips(main);
        MeSupport.pause();
        tips.findViewById(R.id.btn_cancel_account).performClick();
        CancelAccountActivity cancel = TestApp.next(tips, CancelAccountActivity.class);
        assertEquals(PHONE, MeSupport.text(cancel, R.id.tv_phone_num));
        MeSupport.pause();
        cancel.findViewById(R.id.btn_sms_send).performClick();
        // The SMS button first shows an image-code dialog, taken as the latest dialog right after
        // the click.
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        // The image code is issued asynchronously, so the test waits until the server holds one
        // for this phone before typing it in.
        TestApp.await(() -> ApiServer.captchaCode(PHONE) != null);
        firstEdit(captcha.getWindow().getDecorView()).setText(ApiServer.captchaCode(PHONE));
        MeSupport.ok(captcha);
        // Once the send-success toast shows, the SMS button must be disabled.
        TestApp.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancel.findViewById(R.id.btn_sms_send).isEnabled());

        type(cancel, R.id.edt_name, "刘洋");
        type(cancel, R.id.edt_id_num, "110101199606301234");
        type(cancel, R.id.edt_sms_code, ApiServer.smsCode(PHONE));
        // A one-character reason gets past the confirmation alert and is only then rejected with
        // the ten-character minimum toast.
        type(cancel, R.id.edt_content, "短");
        MeSupport.pause();
        cancel.findViewById(R.id.btn_cancel_account).performClick();
        MeSupport.ok(MeSupport.awaitAlert("你确定要注销本账号吗"));
        assertEquals("请输入10个字以上的注销理由", ShadowToast.getTextOfLatestToast());

        type(cancel, R.id.edt_content, "已经找到对象了，不再需要这个账号");
        MeSupport.pause();
        cancel.findViewById(R.id.btn_cancel_account).performClick();
        MeSupport.ok(MeSupport.awaitAlert("你确定要注销本账号吗"));
        // Confirming the success alert logs out, starts the login screen and finishes both the
        // main screen and the tips screen.
        MeSupport.ok(MeSupport.awaitAlert("注销成功"));
        assertFalse(AppContext.isLoggedIn());
        assertEquals(LoginHistoryActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(tips.isFinishing());

        JSONObject login = MeSupport.call(server, "loginUrl", "telephone", PHONE, "password", TestApp.PASSWORD);
        // After closing, a login answer reports status 2; the undo test expects 1 once the account
        // is restored.
        assertEquals(2, login.getJSONObject("data").getIntValue("status"));
    }

    /** A pending closing shows its window and can be undone, which logs in again. */
    @Test
    public void undoingAPendingClosingRestoresTheAccount() {
        // The closing is made through direct API calls in the order the form uses: log in for a
        // token, request the image code, send the SMS code with that image code, then post the
        // closing with the first login's token.
        JSONObject first = MeSupport.call(server, "loginUrl", "telephone", PHONE, "password", TestApp.PASSWORD);
        MeSupport.call(server, "imageCodeUrl", "telephone", PHONE);
        MeSupport.call(server, "sendSmsCodeUrl", "telephone", PHONE, "imgCode", ApiServer.captchaCode(PHONE), "type", "44");
        assertEquals(1, MeSupport.call(server, "cancelAccountUrl", "access_token", first.getJSONObject("data").getString("access_token"),
                "realName", "刘洋", "idcard", "110101199606301234", "smsCode", ApiServer.smsCode(PHONE),
                "reason", "已经找到对象了，不再需要这个账号").getIntValue("resultCode"));

        // Logging in again offers to undo the closing.
        LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, TestApp.PASSWORD);
        // With a closing pending, logging in opens the undo screen instead of logging in.
        login.findViewById(R.id.btn_login).performClick();
        CancelAccountRevertActivity revert = TestApp.next(login, CancelAccountRevertActivity.class);
        assertFalse(AppContext.isLoggedIn());
        // The undo window loads asynchronously; the test waits for the dash between its two dates,
        // then checks both begin with a four-digit year.
        TestApp.await(() -> MeSupport.text(revert, R.id.tv_revert_limit_date).contains("-"));
        assertTrue(MeSupport.text(revert, R.id.tv_revert_limit_date).matches("\\d{4}年.*-\\d{4}年.*"));

        revert.findViewById(R.id.btn_revert).performClick();
        // Two alerts are confirmed in turn: the undo prompt, then the restored notice, after which
        // the data download starts and the user id is 20005 again.
        MeSupport.ok(MeSupport.awaitAlert("即将为你恢复帐号"));
        MeSupport.ok(MeSupport.awaitAlert("恢复帐号成功"));
        assertEquals(DataDownloadActivity.class.getName(), shadowOf(revert).getNextStartedActivity().getComponent().getClassName());
        assertEquals("20005", AppContext.getSelf().getUserId());
        assertEquals(1, MeSupport.call(server, "loginUrl", "telephone", PHONE, "password", TestApp.PASSWORD)
                .getJSONObject("data").getIntValue("status"));
    }
}
