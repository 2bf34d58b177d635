/*
 * Checks two ways the signed-in member 20001 reaches a matchmaker's chat, with the app's chat
 * service started before each test against an XMPP server on loopback. One test taps the Meet
 * tab's matchmaker entry; the other asks about user 20002 from that profile's menu twice while a
 * plain XMPP client logged in as 13000 records every message body it receives. The helper online()
 * gates each chat step on both the static XmppState connection state and the main screen's login
 * manager. Teardown destroys the service, then stops the stub server.
 */
package com.quadavia.im.ui.date;

import static com.quadavia.im.ui.date.DateTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.meet.MatchmakerActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppState;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/** Talking to the matchmakers (14000, 13000) over chat: prosody on loopback, started by .ci/run. */
@RunWith(RobolectricTestRunner.class)
public class MatchmakerChatTest {
    private ApiServer server;
    private ServiceController<CoreService> chat;
    private MainActivity main;

    @Before
    public void start() {
        server = TestApp.startServer();
        main = Accounts.login(server, "13800020001");
        // startCommand runs the service's start the way the system would after create.
        chat = Robolectric.buildService(CoreService.class, CoreService.createIntent(RuntimeEnvironment.getApplication()))
                .create().startCommand(0, 1);
        online();
    }

    /** The chat opens only while connected (another login of the same account may have taken the session a moment). */
    private void online() {
        // Both the XMPP connection state (expected to be 2) and the login manager must agree
        // before any chat step.
        TestApp.await(() -> XmppState.connectionState == 2 && main.loginManager.isOnline());
    }

    @After
    public void stop() {
        chat.destroy();
        server.stop();
    }

    private static String chatPartner(ChatActivity screen) {
        // The chat screen's partner is read from the Friend passed in its "friend" extra.
        return ((Friend) screen.getIntent().getSerializableExtra("friend")).getUserId();
    }

    @Test
    public void theMeetTabOpensAChatWithTheMatchmaker() {
        // Checked again before the tap, since the connection can drop between setup and this
        // point.
        online();
        click(main.findViewById(R.id.tv_matchmaker));
        assertEquals("14000", chatPartner(TestApp.next(main, ChatActivity.class)));
    }

    /** The first request reaches the matchmaker's phone (13000 on prosody); asking again sends nothing more. */
    @Test
    public void theProfileMenuAsksAMatchmakerAboutThatUserOnce() throws Exception {
        XMPPTCPConnection matchmaker = SignIn.peer("13000");
        List<String> got = new CopyOnWriteArrayList<>();
        // Each new chat on the peer gets a listener that appends every message body; the list is
        // copy-on-write because Smack's threads append while the test reads.
        ChatManager.getInstanceFor(matchmaker).addChatListener((c, local) -> c.addMessageListener((x, m) -> got.add(m.getBody())));
        UserInfoActivity.start(main, "20002");
        UserInfoActivity profile = TestApp.next(main, UserInfoActivity.class);
        try {
            // Two rounds: in the second, the stored query must still find exactly one message,
            // which shows the repeat sent nothing new.
            for (int i = 0; i < 2; i++) {
                click(profile.findViewById(R.id.iv_menu_right));
                click(latestPopup().findViewById(R.id.tv_matchmaker));
                MatchmakerActivity ask = TestApp.next(profile, MatchmakerActivity.class);
                online();
                click(ask.findViewById(R.id.iv_xlx));
                assertEquals("13000", chatPartner(TestApp.next(ask, ChatActivity.class)));
                // At most 5 messages between 20001 and 13000, with a time bound set a little ahead
                // of now so the message just sent falls inside it.
                List<ChatMessage> sent = ChatMessageManager.getInstance().queryMessages("20001", "13000", TimeUtil.getCurrentTime() + 60, 5);
                assertEquals(1, sent.size());
                assertEquals("20002", sent.get(0).getObjectId());
                assertEquals("王芳", sent.get(0).getContent());
                // The peer must have received a body containing the stored message's packet id; in
                // the second round the first round's message already meets this.
                TestApp.await(() -> got.stream().anyMatch(body -> body != null && body.contains(sent.get(0).getPacketId())));
            }
        } finally {
            // The peer is disconnected even when an assertion fails.
            matchmaker.disconnect();
        }
    }

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
