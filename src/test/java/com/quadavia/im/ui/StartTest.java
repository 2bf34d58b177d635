/*
 * Drives the app's start-up path under Robolectric against an API server that is started before
 * each test and stopped after it: splash screen, login screen, data download screen, then the main
 * tab screen. Each test reaches the login screen through openLogin, types credentials with enter,
 * and follows the chain of started activities with TestApp.next. Rejected logins are read back
 * from tip dialogs through shownTip. The tab test looks fragments up by the tab's id as tag. The
 * stored-session test first logs in so a token sits in the session preferences, then shows a
 * second splash going straight to the data download.
 */
package com.quadavia.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.fragment.ActivitiesFragment;
import com.quadavia.im.ui.fragment.MeFragment;
import com.quadavia.im.ui.fragment.NewMeetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Held only so stopServer can stop the server that startServer launched for the current test.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LoginHistoryActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by the splash's display time so anything the splash
        // scheduled within that time runs and the next screen gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SHOW_MILLIS));
        return TestApp.next(splash, LoginHistoryActivity.class);
    }

    private static void enter(LoginHistoryActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click runs the login screen's own checks and, if they pass, its login request.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The text of the latest tip dialog shown. */
    private static String shownTip() {
        // Shown dialogs are walked from the newest back, so an older tip never hides a newer one.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dialogs without a tv_content view are skipped; if no shown dialog has one the method
            // returns null.
            TextView content = shown.get(i).findViewById(R.id.tv_content);
            if (content != null) {
                return content.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aSeededUserLogsInAndReachesTheMainTabs() {
        LoginHistoryActivity login = openLogin();
        // The seeded phone 13800020001 is expected to log in as user id 20001.
        enter(login, "13800020001", TestApp.PASSWORD);
        DataDownloadActivity download = TestApp.next(login, DataDownloadActivity.class);
        MainActivity main = TestApp.next(download, MainActivity.class);

        assertEquals("20001", AppContext.getSelf().getUserId());
        // The meet tab is both checked and showing its fragment right after start-up.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_meet)).isChecked());
        assertTrue(visible(main, R.id.rb_tab_meet) instanceof NewMeetFragment);
        main.selectTab(R.id.rb_tab_activities);
        assertTrue(visible(main, R.id.rb_tab_activities) instanceof ActivitiesFragment);
        main.selectTab(R.id.rb_tab_me);
        assertTrue(visible(main, R.id.rb_tab_me) instanceof MeFragment);
        // Switching tabs hides the earlier fragment rather than removing it: it is still found by
        // its tag (else this line would throw), just no longer visible.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_meet)).isVisible());
    }

    private static Fragment visible(MainActivity main, int tab) {
        // Fragments are tagged with String.valueOf of the tab's radio button id, so the lookup
        // must convert the same way; a missing fragment makes isVisible throw
        // NullPointerException.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        assertTrue(fragment.isVisible());
        return fragment;
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldStaysOnTheLoginScreen() {
        LoginHistoryActivity login = openLogin();
        // These two checks are synchronous: the tip is asserted right after the click. The empty
        // phone is reported even with a valid password.
        enter(login, "", TestApp.PASSWORD);
        assertEquals(login.getString(R.string.tip_phone_number_empty), shownTip());
        enter(login, "13800020001", "");
        assertEquals(login.getString(R.string.tip_password_empty), shownTip());

        enter(login, "13800020001", "654321");
        // The wrong-password answer comes back asynchronously, so the wait ignores the still-shown
        // password-empty tip and only ends once a different tip appears.
        TestApp.await(() -> shownTip() != null && !shownTip().equals(login.getString(R.string.tip_password_empty)));
        assertTrue(shownTip(), shownTip().contains("密码"));
        // A rejected login starts nothing, keeps the login screen open and leaves the app logged
        // out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(AppContext.isLoggedIn());
    }

    @Test
    public void aStoredSessionSkipsTheLoginScreen() {
        LoginHistoryActivity login = openLogin();
        enter(login, "13800020002", TestApp.PASSWORD);
        TestApp.next(TestApp.next(login, DataDownloadActivity.class), MainActivity.class);
        // The first login must leave a non-empty access_token in the private "session" preferences
        // for the second start to reuse.
        assertTrue(login.getSharedPreferences("session", 0).getString("access_token", "").length() > 0);

        // This second splash has a stored session, so it is expected to start the data download
        // directly instead of the login screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SHOW_MILLIS));
        MainActivity main = TestApp.next(TestApp.next(again, DataDownloadActivity.class), MainActivity.class);
        assertEquals("20002", AppContext.getSelf().getUserId());
        assertTrue(main.findViewById(R.id.rg_tabs).isShown());
    }
}
