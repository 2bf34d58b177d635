/*
 * Drives the app's own chat stack under Robolectric against a live XMPP server. Each test logs in
 * user 20001, starts CoreService and waits for XmppState.state to reach 2. It then connects a
 * plain Smack client as 20002 that records every message body it receives into peerGot. Chat
 * screens are opened through FriendManager.openChat and built from the intent it starts. Results
 * are read from the widgets, the shadowed notification and vibrator services, and
 * ChatMessageManager's stored history.
 */
package com.quadavia.im.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.util.PreferenceUtil;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat through prosody on loopback (started by .ci/run): the app's user 20001 and a second account,
 * a plain XMPP client standing for the other phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Tests that restart the service store the new controller here, so stop() destroys whichever
     * instance is current.
     */
    private ServiceController<CoreService> service;
    private XMPPTCPConnection peer;
    /**
     * The peer's message listener adds to this while the test thread polls it inside await, so it
     * needs a list that is safe to read and write from two threads at once.
     */
    private final List<String> peerGot = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        User self = new User();
        self.setUserId("20001");
        self.setNickName("李明");
        // The user carries the MD5 of the plain password, not the password itself.
        self.setPassword(Md5Util.md5("123456"));
        AppContext.login("t", 3, self);
        TestApp.knowRingtone();
        TestApp.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CoreService.class, CoreService.createIntent(app)).create().startCommand(0, 1);
        // The peer is only connected after the app's side reaches state 2.
        TestApp.await(() -> XmppState.state == 2);

        peer = SignIn.peer("20002");
        ChatManager.getInstanceFor(peer).addChatListener((chat, local) ->
                chat.addMessageListener((c, message) -> peerGot.add(message.getBody())));
        // Gives 20001 a conversation row for 20002. openChat and aBlacklistedFriendGetsNothing
        // both look that friend up under 20001.
        FriendDao.getInstance().createStranger("20001", "20002", "王芳");
    }

    @After
    public void stop() {
        // peer is still null if start() failed before connecting it. The second test disconnects
        // it early, so it is disconnected a second time here.
        if (peer != null) {
            peer.disconnect();
        }
        service.destroy();
    }

    private ActivityController<ChatActivity> openChat() {
        return openChat("20001", "20002");
    }

    private ActivityController<ChatActivity> openChat(String self, String other) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FriendManager.init(host, new AppContext(host, null));
        // A one-element array lets the lambda below store the captured intent, since a local it
        // assigns must be effectively final.
        Intent[] started = new Intent[1];
        FriendManager.getInstance().openChat(self, other);
        // The start request is polled for rather than read once, so a start that happens later
        // than openChat's return is still caught.
        TestApp.await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        // Building ChatActivity from the captured intent gives it exactly the extras FriendManager
        // chose.
        return Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
    }

    @Test
    public void textsGoBothWaysAndAClosedChatNotifies() throws Exception {
        ActivityController<ChatActivity> chat = openChat();
        ((EditText) chat.get().findViewById(R.id.chat_edit)).setText("晚上一起吃饭吗");
        chat.get().findViewById(R.id.btn_send).performClick();
        // Checks containment rather than equality, so a body that carries the text inside a larger
        // payload still passes.
        TestApp.await(() -> peerGot.stream().anyMatch(body -> body != null && body.contains("晚上一起吃饭吗")));

        Message reply = new Message("20001@localhost", Message.Type.chat);
        reply.setBody("好呀");
        peer.sendStanza(reply);
        ListView list = chat.get().findViewById(R.id.chat_list_view);
        // Two rows: the message sent above plus this reply.
        TestApp.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("好呀", ((ChatMessage) list.getAdapter().getItem(1)).getContent());

        // Closing the chat screen first means the next message arrives with no chat open, and that
        // case is expected to post a notification.
        chat.pause().stop().destroy();
        // The preference key ends in the user id, so vibration is switched on for 20001 only.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "msg_come_vibration20001", true);
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Message later = new Message("20001@localhost", Message.Type.chat);
        later.setBody("到了吗");
        peer.sendStanza(later);
        TestApp.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The app's own ringtone and the vibration the user turned on.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        TestApp.await(() -> shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        // Three stored messages: the one sent, the reply and the later one. Long.MAX_VALUE as the
        // cut-off and a limit of 10 take in all of them.
        assertEquals(3, ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).size());
    }

    @Test
    public void theOtherAccountReadsItInItsOwnChatScreen() {
        // With the peer gone, 20002 is offline. The message can only reach it when the app itself
        // later signs in as 20002.
        peer.disconnect();
        ActivityController<ChatActivity> chat = openChat();
        ((EditText) chat.get().findViewById(R.id.chat_edit)).setText("明天见");
        chat.get().findViewById(R.id.btn_send).performClick();
        // Waits until a stored message reaches state 1 before the screen closes.
        TestApp.await(() -> ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10)
                .stream().anyMatch(m -> m.getMessageState() == 1));
        chat.pause().stop().destroy();

        // The first account's service is stopped before the second account logs in and a new
        // service starts.
        CoreService.stop(RuntimeEnvironment.getApplication());
        User other = new User();
        other.setUserId("20002");
        other.setNickName("王芳");
        other.setPassword(Md5Util.md5("123456"));
        AppContext.login("t2", 3, other);
        service = Robolectric.buildService(CoreService.class,
                CoreService.createIntent(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
        TestApp.await(() -> XmppState.state == 2);
        // openChat needs 20002's row for 20001, which the app creates once the held message
        // arrives, so the test waits for it.
        TestApp.await(() -> FriendDao.getInstance().getFriend("20002", "20001") != null);
        ListView list = openChat("20002", "20001").get().findViewById(R.id.chat_list_view);
        TestApp.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("明天见", ((ChatMessage) list.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void aBlacklistedFriendGetsNothing() {
        User blocked = new User();
        blocked.setUserId("20002");
        // Blacklisting happens before the lookup, so the Friend passed to sendMessage is the
        // blocked one.
        FriendDao.getInstance().addBlacklistUser("20001", blocked);
        Friend friend = FriendDao.getInstance().getFriend("20001", "20002");
        ChatMessage message = new ChatMessage();
        message.setContent("在吗");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MessageSender(host, new AppContext(host, null)).sendMessage(message, friend);
        assertNotNull(ShadowDialog.getLatestDialog());
        // Nothing is stored and, below, nothing reached the peer; the dialog is the only visible
        // result.
        assertTrue(ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).isEmpty());
        assertTrue(peerGot.isEmpty());
    }

    @Test
    public void theStateFollowsADisconnect() {
        // Built with no context. The test shows isConnected follows the running service's
        // connection rather than a value fixed at construction.
        AppContext core = new AppContext(null, null);
        assertTrue(core.isConnected());
        CoreService.stop(RuntimeEnvironment.getApplication());
        // Waits for both signals, because the state and isConnected may not change in the same
        // instant.
        TestApp.await(() -> XmppState.state != 2 && !core.isConnected());
        service = Robolectric.buildService(CoreService.class,
                CoreService.createIntent(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
        TestApp.await(() -> XmppState.state == 2);
        assertTrue(core.isConnected());
    }
}
