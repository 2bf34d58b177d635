package com.quadavia.im.xmpp.helloDemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.xmpp.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

/** J92: push taps open the right chat, and a new message shows the message notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private ApiServer server;

    /** The helper keeps the manager of the app it first ran in; each test runs a new app. */
    private static void forgetManager() throws Exception {
        for (String name : new String[]{"notificationManager", "notificationBuilder"}) {
            java.lang.reflect.Field field = NotificationHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void logIn() throws Exception {
        forgetManager();
        server = TestApp.startServer();
        TestLogin.logIn("13800020001");
        // The conversation's row, as the first message from 20002 stores it.
        FriendDao.getInstance().createStranger("20001", "20002", "王芳");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        forgetManager();
    }

    private static Bundle jpush(String json) {
        Bundle bundle = new Bundle();
        bundle.putString("cn.jpush.android.EXTRA", json);
        return bundle;
    }

    @Test
    public void aPushTapOpensTheFriendsChatOrTheApp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationHelper.handlePushMessage(host, jpush("{\"from\":\"20002\"}"), "20001");
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20002", ((Friend) chat.getSerializableExtra("friend")).getUserId());

        NotificationHelper.handlePushMessage(host, jpush("{\"from\":\"29999\"}"), "20001");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("好友信息异常", ShadowToast.getTextOfLatestToast());

        Bundle extras = new Bundle();
        extras.putString("from", "20002");
        NotificationHelper.openMainActivity(host, extras);
        Intent app = shadowOf(host).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), app.getComponent().getClassName());
        assertTrue(app.getBooleanExtra("is_notification_bar_coming", false));
        assertEquals("20002", app.getStringExtra("from"));
    }

    @Test
    public void aNewMessageNotifiesAndItsTapOpensTheChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatMessage message = new ChatMessage();
        message.setType(ChatMessage.TYPE_TEXT);
        message.setContent("今晚见");
        NotificationHelper.showMessageNotification(host, "20001", "20002", message, false);

        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification("xxx", CoreService.MESSAGE_NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals("message", shown.getChannelId());
        assertEquals("今晚见", shadowOf(shown).getContentText().toString());
        assertEquals("王芳", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("20002", ((Friend) tap.getSerializableExtra("friend")).getUserId());
    }
}
