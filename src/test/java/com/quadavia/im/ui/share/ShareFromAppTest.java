/*
 * Plays the part of another app that opens the exported authorization and share screens. Each
 * screen gets an explicit intent with a new-task flag, JSON content under "extra_share_content",
 * and a referrer naming the partner package. Authorization results are read back from the
 * broadcasts the application sent, filtered by action. Shares are checked through the local
 * message database and the moments screen. The last two tests show that both screens forward to a
 * login tip, first when the user is logged out and then when the chat session was taken over by
 * another device, until the user logs in again.
 */
package com.quadavia.im.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.circle.MyMomentsTest;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.view.BackAppDialog;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppState;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stub.server.ApiServer;

/**
 * Another app opens this one to log in with the user's account, or to share content
 * to a friend, with the explicit intent (the activities are exported, without intent filters) and
 * the JSON under "extra_share_content".
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFromAppTest {
    /**
     * The JSON object is left unclosed. Tests append either a closing brace alone or extra fields
     * plus the brace.
     */
    private static final String APP = "{\"appId\":\"sk_demo_app\",\"appSecret\":\"sk_demo_secret\",\"appName\":\"示例应用\"";
    /**
     * This package is named in the referrer. The authorization broadcast must be addressed to it.
     */
    private static final String PARTNER = "com.example.partner";
    private ApiServer server;
    /**
     * Stays null in the logged-out test, which never signs in, so the teardown checks for null
     * before stopping it.
     */
    private SignIn user;

    @Before
    public void start() {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        if (user != null) {
            user.stop();
        }
        server.stop();
    }

    /** The intent the other app sends, with the referrer the system names it by. */
    private static <T extends Activity> ActivityController<T> fromOtherApp(Class<T> screen, String content) {
        // The component is set explicitly because the screens have no intent filters. The
        // android-app referrer is how the receiving screen can learn which package called it.
        Intent intent = new Intent().setComponent(new ComponentName("com.quadavia.im", screen.getName()))
                .putExtra("extra_share_content", content).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + PARTNER));
        // setup takes the screen through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static <T extends Activity> T openFromOtherApp(Class<T> screen, String content) {
        return fromOtherApp(screen, content).get();
    }

    private static List<Intent> authorizations() {
        Application app = RuntimeEnvironment.getApplication();
        // Collects every broadcast with the authorization action that the application has sent so
        // far. An empty list means no user data was handed out.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.SK_Authorization".equals(i.getAction()))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theOtherAppGetsTheUserOnlyWhenTheServerAllowsIt() {
        user = SignIn.as("13800020001");
        // A wrong secret must lead to a dialog and no authorization broadcast.
        AuthorizationActivity refused = openFromOtherApp(AuthorizationActivity.class,
                "{\"appId\":\"sk_demo_app\",\"appSecret\":\"wrong\",\"appName\":\"示例应用\"}");
        SignIn.tap(refused.findViewById(R.id.login_btn));
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(authorizations().isEmpty());

        AuthorizationActivity screen = openFromOtherApp(AuthorizationActivity.class, APP + "}");
        assertEquals("示例应用", ((TextView) screen.findViewById(R.id.app_name_tv)).getText().toString());
        SignIn.tap(screen.findViewById(R.id.login_btn));
        // The broadcast is sent asynchronously after the tap, so its arrival is awaited before its
        // result JSON is read.
        TestApp.await(() -> !authorizations().isEmpty());
        JSONObject result = JSON.parseObject(authorizations().get(0).getStringExtra("extra_authorization_result"));
        assertEquals(PARTNER, authorizations().get(0).getPackage());
        assertEquals("20001", result.getString("userId"));
        assertEquals("李明", result.getString("nickName"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFriendGetsTheSharedLinkAndTheUserMayStay() throws Exception {
        // Logging the peer in once and then disconnecting it ensures that the friend's chat
        // account exists before the share is sent.
        SignIn.peer("20002").disconnect();   // the friend has a chat account
        user = SignIn.as("13800020001").chat();
        // A stranger entry plus one saved message put the friend in the recent chats. The share
        // screen's list is expected to hold exactly that one row.
        FriendDao.getInstance().createStranger("20001", "20002", "王芳");
        ChatMessage hello = new ChatMessage();
        hello.setType(ChatMessage.TYPE_TEXT);
        hello.setPacketId("hello1");
        hello.setFromUserId("20002");
        hello.setToUserId("20001");
        hello.setContent("你好");
        hello.setTimeSend(System.currentTimeMillis() / 1000);
        ChatMessageManager.getInstance().saveMessage("20001", "20002", hello);

        ActivityController<ShareNearChatFriend> opened = fromOtherApp(ShareNearChatFriend.class,
                APP + ",\"title\":\"春游\",\"url\":\"http://example.com/a\"}");
        ShareNearChatFriend share = opened.get();
        ListView recent = share.findViewById(R.id.lv_recently_message);
        // The list view needs populated children before a position can be clicked.
        shadowOf(recent).populateItems();
        assertEquals(1, recent.getAdapter().getCount());
        shadowOf(recent).performItemClick(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("发送给 王芳？", ((TextView) popup.getContentView().findViewById(R.id.tv_share_to)).getText().toString());
        SignIn.tap(popup.getContentView().findViewById(R.id.btn_send));

        // The sent dialog appears before delivery. The test waits until it is shown, then until
        // the stored message of type 87 reaches state 1, then until the dialog's state text
        // follows.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof BackAppDialog);
        Dialog sent = ShadowDialog.getLatestDialog();
        TestApp.await(() -> ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).stream()
                .anyMatch(m -> m.getType() == 87 && m.getMessageState() == 1));
        TestApp.await(() -> "已发送".equals(((TextView) sent.findViewById(R.id.tv_state)).getText().toString()));
        ChatMessage link = ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).stream()
                .filter(m -> m.getType() == 87).findFirst().get();
        // The shared title is stored as JSON in the message's object id field.
        assertEquals("春游", JSON.parseObject(link.getObjectId()).getString("title"));

        sent.findViewById(R.id.btn_stay).performClick();
        // Choosing to stay opens the main screen and finishes the share screen.
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
        opened.pause().stop().destroy();
        // Once the controller destroys the screen, no receiver belonging to one of its nested
        // classes may still be registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == ShareNearChatFriend.class));
    }

    /** The shared link goes to the life circle with the user's words and shows in 我的动态. */
    @Test
    public void theSharedLinkIsPublishedToMyMoments() {
        user = SignIn.as("13800020001");
        ShareNearChatFriend share = openFromOtherApp(ShareNearChatFriend.class,
                APP + ",\"title\":\"春游\",\"url\":\"http://example.com/a\"}");
        SignIn.tap(share.findViewById(R.id.tv_send_life_circle));
        ShareLifeCircleActivity circle = TestApp.next(share, ShareLifeCircleActivity.class);
        ((EditText) circle.findViewById(R.id.et_share_words)).setText("一起去踏青吧");
        SignIn.tap(circle.findViewById(R.id.tv_menu_right));
        TestApp.await(circle::isFinishing);
        user.main.selectTab(R.id.rb_tab_me);
        // The moment is expected to combine the typed words, the title and the URL on separate
        // lines.
        MyMomentsTest.openMyMoments(user.main, "一起去踏青吧\n春游\nhttp://example.com/a", "香山的红叶");
    }

    @Test
    public void loggedOutTheyOpenTheLoginScreen() {
        AppContext.logout();
        // Both screens must behave the same when no one is logged in: each forwards to the login
        // tip and finishes itself.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(AuthorizationActivity.class, ShareNearChatFriend.class)) {
            Activity opened = openFromOtherApp(screen, APP + "}");
            ShareLoginActivity tip = TestApp.next(opened, ShareLoginActivity.class);
            assertTrue(opened.isFinishing());
            tip.findViewById(R.id.btn_login).performClick();
            assertEquals(LoginHistoryActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        }
        // A logged-out authorization screen must hand nothing to the other app.
        assertFalse(authorizations().stream().findAny().isPresent());
    }

    /**
     * The same account logs in on another phone with the app's resource: prosody closes this
     * session with a conflict, the app leaves the other phone its session, and the other apps'
     * intents open the login screen until the user logs in again here.
     */
    @Test
    public void aSessionTakenOverElsewhereSendsThemToTheLoginScreen() throws Exception {
        user = SignIn.as("13800020005").chat();
        // A second client for the same account, connecting with the resource "android" over
        // required TLS, takes the session, and the server ends the app's session with a conflict.
        // The password is the MD5 of the test password.
        XMPPTCPConnection otherPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(CoreService.SERVICE_NAME)
                .setHost(RuntimeEnvironment.getApplication().getString(R.string.xmpp_host)).setPort(CoreService.PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword("20005", Md5Util.md5(TestApp.PASSWORD)).setResource("android").build());
        try {
            otherPhone.connect().login();
            // The time at which the disconnect was first seen is recorded so that the wait below
            // can cover the reconnect delay.
            TestApp.await(() -> XmppState.state == XmppState.DISCONNECTED);
            long kicked = System.currentTimeMillis();
            ShareLoginActivity tip = null;
            for (Class<? extends Activity> screen : java.util.Arrays.asList(AuthorizationActivity.class, ShareNearChatFriend.class)) {
                // Only the last tip is kept, but each screen opened while disconnected must reach
                // one.
                tip = TestApp.next(openFromOtherApp(screen, APP + "}"), ShareLoginActivity.class);
            }
            // A reconnect (2 s after a lost connection) would take the session back from the other phone.
            TestApp.await(() -> !otherPhone.isAuthenticated() || System.currentTimeMillis() - kicked > 3000);
            // If the await ended early because the other device lost its session, the app has
            // reconnected, and this check fails.
            assertTrue(otherPhone.isAuthenticated());

            tip.findViewById(R.id.btn_login).performClick();
            LoginHistoryActivity login = TestApp.next(tip, LoginHistoryActivity.class);
            ((EditText) login.findViewById(R.id.et_phone)).setText("13800020005");
            ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
            SignIn.tap(login.findViewById(R.id.btn_login));
            // Reaching the data download screen means the login went through. After that, the
            // authorization screen stays open and shows the app's name.
            TestApp.next(login, DataDownloadActivity.class);
            AuthorizationActivity screen = openFromOtherApp(AuthorizationActivity.class, APP + "}");
            assertFalse(screen.isFinishing());
            assertEquals("示例应用", ((TextView) screen.findViewById(R.id.app_name_tv)).getText().toString());
        } finally {
            // The extra connection is closed in the finally block, so it is released even when an
            // assertion fails.
            otherPhone.disconnect();
        }
    }
}
