package com.quadavia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quadavia.im.ui.base.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;

/**
 * Runs the app as a user does: the stand-in server on a free loopback port, the app's server
 * setting pointing at it, and the screens started the way the app starts them.
 */
public final class TestApp {
    public static final String PASSWORD = "123456";

    static {
        // The host trusts the certificate of the project's prosody (stubs/prosody/start.sh), as a
        // device trusts its server's.
        String data = System.getenv().getOrDefault("PROSODY_DATA", "/tmp/quadavia-prosody");
        System.setProperty("javax.net.ssl.trustStore", data + "/certs/trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    private TestApp() {
    }

    /**
     * Starts the stand-in server and points the app at it. The click guard's last-click time is
     * cleared too: each test restarts the clock it reads, and a time kept from an earlier test would
     * swallow this test's taps.
     */
    public static ApiServer startServer() {
        freshClicks();
        ApiServer server = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppContext.KEY_BASE_URL, server.getBaseUrl()).commit();
        knowRingtone();
        freshApp();
        return server;
    }

    /**
     * Forgets the FileProvider's roots, made from an earlier test's folders, and the chat listeners
     * of the screens earlier tests left open, as a new app process would.
     */
    public static void freshApp() {
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            java.lang.reflect.Field listeners = com.quadavia.im.xmpp.XmppListenerManager.class.getDeclaredField("instance");
            listeners.setAccessible(true);
            listeners.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the host's media player open the app's message ringtone, as a device's does. */
    public static void knowRingtone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.message_alert)), new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Forgets the click guard's last click, as a new app process would. */
    public static void freshClicks() {
        try {
            java.lang.reflect.Field last = com.quadavia.im.util.ClickThrottle.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds, for at most about thirty seconds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the screen that the given one starts, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }
}
