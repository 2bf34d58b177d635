/*
 * Checks that the login screen follows the flags in AppContext.getConfig. openLogin starts
 * SplashActivity and advances the main looper two seconds, so it moves on to LoginHistoryActivity,
 * whose label and hint are then read. With usernameAccount and nicknameLoginDisabled set, too-long
 * and empty usernames are refused in a dialog and nobody logs in. Teardown resets both flags
 * because the config outlives each test.
 */
package com.quadavia.im.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.ApiServer;

/** The login screen's account label, hint and account checks follow the login settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginInputHelperTest {
    private ApiServer server;

    @Before
    public void start() {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
        AppContext.getConfig().usernameAccount = false;
        AppContext.getConfig().nicknameLoginDisabled = false;
    }

    private static LoginHistoryActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash screen's delayed step run and start the login
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return TestApp.next(splash, LoginHistoryActivity.class);
    }

    /**
     * Reads the message text of the most recently created dialog.
     */
    private static String latestTip() {
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        return content.getText().toString();
    }

    /** The label offers 昵称/手机号: 陈静 logs in with her nickname. */
    @Test
    public void aNicknameLogsIn() {
        TestLogin.logIn("陈静");
        // Logging in with the nickname resolves to user ID 20003.
        assertEquals("20003", AppContext.getSelf().getUserId());
    }

    @Test
    public void phoneAccountsByDefaultAndUsernamesWhenTheServerSaysSo() {
        LoginHistoryActivity login = openLogin();
        assertEquals("昵称/手机号", ((TextView) login.findViewById(R.id.tv_login)).getText().toString());
        EditText phone = login.findViewById(R.id.et_phone);
        assertEquals("请输入昵称或手机号", phone.getHint().toString());

        AppContext.getConfig().usernameAccount = true;
        AppContext.getConfig().nicknameLoginDisabled = true;
        // The screen is opened again because the first one was built before the flags changed.
        login = openLogin();
        assertEquals("用户名", ((TextView) login.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("请输入用户名", ((EditText) login.findViewById(R.id.et_phone)).getHint().toString());
        ((EditText) login.findViewById(R.id.et_phone)).setText("abcdefghijk");
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.tip_username_too_long), latestTip());
        ((EditText) login.findViewById(R.id.et_phone)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.tip_username_empty), latestTip());
        // Neither click may log anyone in.
        assertNull(AppContext.getSelf());
    }
}
