package com.quadavia.im;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Logs a seeded account in through the launcher and the login screen. */
public final class TestLogin {
    private TestLogin() {
    }

    /** Logs in and returns the login screen (its started screens drained). */
    public static LoginHistoryActivity logIn(String phone) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginHistoryActivity login = TestApp.next(splash, LoginHistoryActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        DataDownloadActivity download = TestApp.next(login, DataDownloadActivity.class);
        // The download screen goes on to the main screen, which the tests do not need.
        Intent[] started = new Intent[1];
        TestApp.await(() -> (started[0] = shadowOf(download).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return login;
    }
}
