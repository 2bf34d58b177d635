package com.quadavia.im.xmpp.helloDemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.xmpp.CoreService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

/**
 * A tapped push reaches the app's push receiver and opens the chat it names (or the app), and
 * a notice arriving over chat shows a notification with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The helper keeps the manager of the app it first ran in; each test runs a new app. */
    private static void forgetManager() throws Exception {
        for (String name : new String[]{"notificationManager", "notificationBuilder"}) {
            java.lang.reflect.Field field = NotificationHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void startServer() throws Exception {
        forgetManager();
        server = TestApp.startServer();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        forgetManager();
    }

    /** The push service's broadcast for a tapped push, with its extras; answers the screen started. */
    private Intent tap(String key, String value) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drained: earlier starts
        }
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTappedPushOpensTheChatItNamesOrTheApp() {
        TestLogin.logIn("13800020001");
        // The conversation's row, as the first message from 20002 stores it.
        FriendDao.getInstance().createStranger("20001", "20002", "王芳");

        Intent chat = tap("cn.jpush.android.EXTRA", "{\"from\":\"20002\"}");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20002", ((Friend) chat.getSerializableExtra("friend")).getUserId());
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A maker's own push hands the fields as plain extras; an unknown sender opens nothing.
        ShadowBuild.setManufacturer("HUAWEI");
        assertNull(tap("from", "29999"));
        assertEquals("好友信息异常", ShadowToast.getTextOfLatestToast());

        // Logged out, the tap opens the app with the push's fields.
        MeSupport.logoutForNext();
        Intent start = tap("from", "20002");
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("is_notification_bar_coming", false));
        assertEquals("20002", start.getStringExtra("from"));
    }

    @Test
    public void aNoticeNotifiesWithItsTextAndItsTapOpensTheNotices() throws Exception {
        SignIn user = SignIn.as("13800020001").chat();
        XMPPTCPConnection system = SignIn.peer("10001");
        try {
            JSONObject notice = new JSONObject();
            notice.put("title", "活动提醒");
            notice.put("content", "你报名的活动明天开始");
            JSONObject body = new JSONObject();
            body.put("type", 1);
            body.put("content", notice.toJSONString());
            body.put("objectId", "{\"type\":2101,\"id\":3}");
            Message stanza = new Message("20001@" + CoreService.SERVICE_NAME, Message.Type.chat);
            stanza.setBody(body.toJSONString());
            system.sendStanza(stanza);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            TestApp.await(() -> shadowOf(manager).getNotification("xxx", CoreService.MESSAGE_NOTIFICATION_ID) != null);
            Notification shown = shadowOf(manager).getNotification("xxx", CoreService.MESSAGE_NOTIFICATION_ID);
            assertEquals("message", shown.getChannelId());
            assertEquals("你报名的活动明天开始", shadowOf(shown).getContentText().toString());
            // the notices' conversation keeps the text as its last message, not the JSON
            assertEquals("你报名的活动明天开始", FriendDao.getInstance().getFriend("20001", "10001").getContent());
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("10001", ((Friend) open.getSerializableExtra("friend")).getUserId());
        } finally {
            system.disconnect();
            user.stop();
        }
    }
}
