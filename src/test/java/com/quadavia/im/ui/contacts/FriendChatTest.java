/*
 * Runs four profile scenarios that need a chat connection as well as the stub HTTP server. Where
 * the other side must receive a message, a second XMPP connection from SignIn.peer stands in as
 * that user and records every chat body it gets. The app side signs in through SignIn.as(...),
 * with .chat() where chat is used. Each test opens profiles through UserInfoMenuTest, acts through
 * menu items and dialogs, then checks toasts, started intents, the local friend and message
 * tables, and the contacts tab.
 */
package com.quadavia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.ChatActivity;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/**
 * The profile's friend actions that go over chat (prosody on loopback): recommend, delete,
 * say hello, open the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {
    private ApiServer server;
    /**
     * Set only by the tests that use it; stop() checks it for null.
     */
    private SignIn session;
    /**
     * Stays null in tests that need no other phone.
     */
    private XMPPTCPConnection peer;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        // The peer is disconnected first, then the session, then the server.
        if (peer != null) {
            peer.disconnect();
        }
        if (session != null) {
            session.stop();
        }
        server.stop();
    }

    /** A plain XMPP client standing for the other phone. */
    private List<String> peer(String user) throws Exception {
        peer = SignIn.peer(user);
        // CopyOnWriteArrayList because the listener adds from the connection's thread while the
        // test thread reads the list inside await.
        List<String> got = new CopyOnWriteArrayList<>();
        // Every new chat, incoming ones included, gets a message listener, so bodies from any chat
        // with this user are collected; a body may be null, and readers check for that.
        ChatManager.getInstanceFor(peer).addChatListener((chat, local) ->
                chat.addMessageListener((c, message) -> got.add(message.getBody())));
        return got;
    }

    /** The main screen's contacts tab, brought to the front. */
    private ListView contactsTab() {
        // The fragment is looked up by the string form of the tab's id, after the tab has been
        // selected.
        session.main.selectTab(R.id.rb_tab_contasts);
        return session.main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_contasts))
                .getView().findViewById(R.id.list_view);
    }

    private static List<String> contactNames(ListView contacts) {
        List<String> names = new ArrayList<>();
        // Builds each row with getView(i, null, ...), so every adapter item is read, not only the
        // rows laid out.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            names.add(((TextView) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.nick_name_tv)).getText().toString());
        }
        return names;
    }

    /** The login brings the friends: the contacts tab and the friend picker list 王芳 at once. */
    @Test
    public void aFriendIsRecommendedToAnotherFriendAsACard() throws Exception {
        List<String> wangGot = peer("20002");
        session = SignIn.as("13800020001").chat();
        assertTrue(contactNames(contactsTab()).contains("王芳"));

        UserInfoActivity zhao = UserInfoMenuTest.profile(session.main, "20004");
        UserInfoMenuTest.menu(zhao, R.id.tv_recommend);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView friends = picker.getContentView().findViewById(R.id.list_view);
        // Exactly one candidate is offered, and the click at position 0 picks it before
        // confirming.
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        picker.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("推荐成功", UserInfoMenuTest.toast());
        // Waits for a body on 王芳's side that names 赵强 and carries id 20004.
        TestApp.await(() -> wangGot.stream().anyMatch(body -> body != null && body.contains("赵强") && body.contains("20004")));
        // Reads the first of at most 10 stored messages between 20001 and 20002, with
        // Long.MAX_VALUE as the time bound.
        assertEquals(8, ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).get(0).getType());
    }

    @Test
    public void aFriendsChatOpensFromTheProfileAndDeletingEndsTheFriendship() throws Exception {
        peer("20002");
        session = SignIn.as("13800020001").chat();
        UserInfoActivity wang = UserInfoMenuTest.profile(session.main, "20002");
        // The button is tapped only after the local friend row for 20001 and 20002 exists.
        TestApp.await(() -> FriendDao.getInstance().getFriend("20001", "20002") != null);

        SignIn.tap(wang.findViewById(R.id.btn_add_friends));
        // The chat intent is taken from the application's shadow, not from the profile screen's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20002", ((Friend) chat.getSerializableExtra("friend")).getUserId());
        // The profile closes once the chat is started.
        assertTrue(wang.isFinishing());

        UserInfoActivity again = UserInfoMenuTest.profile(session.main, "20002");
        UserInfoMenuTest.menu(again, R.id.tv_delete);
        SignIn.confirm(null);
        // Awaited because the deletion finishes later, after the confirm.
        TestApp.await(() -> "删除成功".equals(UserInfoMenuTest.toast()));
        assertNull(FriendDao.getInstance().getFriend("20001", "20002"));
        UserInfoActivity after = UserInfoMenuTest.profile(session.main, "20002");
        SignIn.tap(after.findViewById(R.id.iv_menu_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With the friendship gone, the delete row is hidden from the menu.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.ly_action_delete).getVisibility());
        menu.dismiss();
    }

    @Test
    public void sayingHelloMakesFriendsAfterTheCoinNoticeAndGreeting() throws Exception {
        peer("20001");
        session = SignIn.as("13800020004").chat();
        ListView contacts = contactsTab();
        // Before the greeting, 李明 is not among 赵强's contacts.
        assertFalse(contactNames(contacts).contains("李明"));
        UserInfoActivity li = UserInfoMenuTest.profile(session.main, "20001");
        SignIn.tap(li.findViewById(R.id.btn_add_friends));
        // The first dialog is confirmed; a second dialog with an input field follows and takes the
        // greeting.
        SignIn.dialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.await(() -> SignIn.dialog().findViewById(R.id.et_input) != null);
        SignIn.confirm("你好，周末一起爬山吗");
        // The profile screen finishes once the greeting has been sent.
        TestApp.await(li::isFinishing);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", ((Friend) chat.getSerializableExtra("friend")).getUserId());
        // The greeting is also kept in the local message table.
        assertTrue(ChatMessageManager.getInstance().queryMessages("20004", "20001", Long.MAX_VALUE, 10).stream()
                .anyMatch(m -> "你好，周末一起爬山吗".equals(m.getContent())));

        UserInfoActivity again = UserInfoMenuTest.profile(session.main, "20001");
        SignIn.tap(again.findViewById(R.id.iv_menu_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.ly_action_delete).getVisibility());
        // The contacts tab, in front of the main screen all along, lists the new friend.
        TestApp.await(() -> contactNames(contacts).contains("李明"));
        // Back in front, the main screen counts the unread rows again: the friendship leaves no dot.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(session.main);
        // The pause before the resume makes the resume run as a real return to the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(session.main);
        // Index 2 is the right-hand drawable; null means the tab shows no dot.
        assertNull(((RadioButton) session.main.findViewById(R.id.rb_tab_message)).getCompoundDrawables()[2]);
        menu.dismiss();
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyBeforeSayingHello() {
        session = SignIn.as("13800020003");
        UserInfoActivity li = UserInfoMenuTest.profile(session.main, "20001");
        SignIn.tap(li.findViewById(R.id.btn_add_friends));
        SignIn.dialog().findViewById(R.id.btn_confirm).performClick();
        // For an unverified user the confirm leads to a notice containing 你还未认证 instead of the
        // input dialog; String.valueOf keeps a null text from throwing.
        TestApp.await(() -> SignIn.dialog().findViewById(R.id.tv_content) != null
                && String.valueOf(((android.widget.TextView) SignIn.dialog().findViewById(R.id.tv_content)).getText()).contains("你还未认证"));
    }
}
