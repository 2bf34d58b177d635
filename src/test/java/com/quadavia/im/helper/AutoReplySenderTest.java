/*
 * Drives a real chat screen against the local ApiServer and an XMPP server on loopback. Setup
 * starts the server, logs in 20001 and starts CoreService. It waits for XmppState to reach 2, then
 * adds a stranger row for account 13000. The test opens that chat through FriendManager and sends
 * two texts. It checks that the account's canned reply appears exactly once, both in the list and
 * in storage. Teardown destroys the service before stopping the server.
 */
package com.quadavia.im.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.stream.Collectors;

import stub.server.ApiServer;

/** A message to the matchmaker account gets its canned reply once (prosody on loopback). */
@RunWith(RobolectricTestRunner.class)
public class AutoReplySenderTest {
    private ApiServer server;
    private ServiceController<CoreService> service;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        TestLogin.logIn("13800020001");
        // Calling create and then startCommand runs the service's lifecycle as a start request
        // would, using start ID 1.
        service = Robolectric.buildService(CoreService.class,
                CoreService.createIntent(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
        // No message is sent until the service reports state 2.
        TestApp.await(() -> XmppState.state == 2);
        FriendDao.getInstance().createStranger("20001", "13000", "心连心红娘");
    }

    @After
    public void stop() {
        service.destroy();
        server.stop();
    }

    /**
     * Types into the chat's edit box and clicks send, which takes the same path as a user's tap.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void theMatchmakerAnswersOnceAndTheReplyShowsInTheChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // FriendManager must be initialised with the host activity before getInstance is used.
        // openChat may start the chat screen later, so the next line polls for the intent and
        // stores it from inside the lambda.
        FriendManager.init(host, new AppContext(host, null));
        FriendManager.getInstance().openChat("20001", "13000");
        Intent[] started = new Intent[1];
        TestApp.await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started[0]).setup().get();

        send(chat, "你好，想约个红娘");
        send(chat, "在吗");
        ListView list = chat.findViewById(R.id.chat_list_view);
        TestApp.await(() -> list.getAdapter().getCount() >= 3);
        // The main looper idles one more second after three rows appear, so a second reply would
        // have time to arrive. The count must then be exactly 3: two sent texts plus one reply.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("心连心红娘为您服务", ((ChatMessage) list.getAdapter().getItem(2)).getContent());
        List<String> stored = ChatMessageManager.getInstance().queryMessages("20001", "13000", Long.MAX_VALUE, 10)
                .stream().map(ChatMessage::getContent).collect(Collectors.toList());
        // Storage must hold the reply text once, not once for each of the two sent messages.
        assertEquals(1, stored.stream().filter("心连心红娘为您服务"::equals).count());
        assertEquals("13000", ((ChatMessage) list.getAdapter().getItem(2)).getFromUserId());
    }
}
