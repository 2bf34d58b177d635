package com.quadavia.im.ui.meet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.fragment.NewMeetFragment;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import stub.server.ApiServer;

/** A seeded user logged in through the login screen, and a look at what the server keeps. */
final class MeetUser {
    private MeetUser() {
    }

    /** Logs in through the login screen and returns the main screen on its Meet tab. */
    static MainActivity login(String phone) {
        TestApp.freshClicks();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash shows for SHOW_MILLIS
        LoginHistoryActivity login = TestApp.next(splash, LoginHistoryActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return TestApp.next(TestApp.next(login, DataDownloadActivity.class), MainActivity.class);
    }

    /**
     * Starts the screen the given one started and keeps its controller, so a test can end it (the
     * video feed plays from a thread of its own until its screen is destroyed).
     */
    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> open(
            android.app.Activity from, Class<T> screen) {
        android.content.Intent[] started = new android.content.Intent[1];
        TestApp.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    /** Past the app's click throttle (ClickThrottle, 600 ms), then a click. */
    static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
    }

    static NewMeetFragment meetTab(MainActivity main) {
        return (NewMeetFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_meet));
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Asks the server with the logged-in user's token, off the main thread; returns "data". */
    static Object api(ApiServer server, String field, String... keyValues) {
        StringBuilder q = new StringBuilder("access_token=").append(AppContext.getSession().accessToken);
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                q.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/" + field + "?" + q).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                JSONObject answer = JSON.parseObject(s.useDelimiter("\\A").next());
                return answer.get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
