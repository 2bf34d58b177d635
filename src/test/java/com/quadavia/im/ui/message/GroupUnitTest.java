package com.quadavia.im.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.xmpp.CoreService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/** J61: a group's conversation in the messages tab opens the group unit, which opens the group chat or replies from the row. */
@RunWith(RobolectricTestRunner.class)
public class GroupUnitTest {
    private ApiServer server;
    private SignIn session;

    @Before
    public void start() {
        server = TestApp.startServer();
    }

    private XMPPTCPConnection peer;

    @After
    public void stop() {
        if (peer != null) {
            peer.disconnect();
        }
        session.stop();
        server.stop();
    }

    /** The room's row as the group-creation screen stores it, and a message received in it. */
    private static void roomWithMessage(String owner, String jid, String name, String roomId, String text) {
        Friend room = new Friend();
        room.setOwnerId(owner);
        room.setUserId(jid);
        room.setNickName(name);
        room.setRoomFlag(1);
        room.setRoomId(roomId);
        room.setStatus(2);
        FriendDao.getInstance().createFriend(room);
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setFromUserId("20002");
        message.setContent(text);
        message.setTimeSend(System.currentTimeMillis() / 1000);
        ChatMessageManager.getInstance().saveMessage(owner, jid, message);
    }

    @Test
    public void aGroupRowOfTheMessagesTabOpensTheGroupUnitAndItsChat() {
        session = SignIn.as("13800020001").chat();
        roomWithMessage("20001", "room3001", "户外运动群", "3001", "周六去爬山");
        MainActivity main = session.main;
        main.selectTab(R.id.rb_tab_message);
        ListView recent = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_message))
                .getView().findViewById(R.id.list_view);
        TestApp.await(() -> recent.getAdapter().getCount() == 1);
        recent.performItemClick(null, 0, 0);
        GroupUnitActivity unit = TestApp.next(main, GroupUnitActivity.class);
        assertEquals("群组", ((TextView) unit.findViewById(R.id.tv_title_center)).getText().toString());

        ListView rows = ((PullToRefreshListView) unit.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestApp.await(() -> rows.getAdapter().getCount() == 2); // the search header and the group
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("户外运动群", ((TextView) row.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("周六去爬山", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        SignIn.tap(row);
        Intent chat = shadowOf(unit).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("room3001", chat.getStringExtra("userId"));
    }

    /** Another member's phone: a fresh account that makes the room on prosody and hears what is said in it. */
    private MultiUserChat memberInNewRoom(String room, List<String> heard) throws Exception {
        String user = "m" + System.nanoTime();
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(CoreService.SERVICE_NAME)
                .setHost(RuntimeEnvironment.getApplication().getString(R.string.xmpp_host)).setPort(CoreService.PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, "pw").setResource("peer").build());
        peer.connect();
        AccountManager accounts = AccountManager.getInstance(peer);
        accounts.sensitiveOperationOverInsecureConnection(true);
        accounts.createAccount(user, "pw");
        peer.login();
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(room + "@" + CoreService.MUC_SERVICE);
        muc.addMessageListener(message -> heard.add(message.getBody()));
        if (muc.createOrJoin(user)) {
            muc.sendConfigurationForm(muc.getConfigurationForm().createAnswerForm());
        }
        return muc;
    }

    @Test
    public void theRowsQuickReplyIsSaidInTheJoinedRoom() throws Exception {
        String jid = "r" + System.nanoTime();
        List<String> heard = new CopyOnWriteArrayList<>();
        MultiUserChat room = memberInNewRoom(jid, heard);
        session = SignIn.as("13800020001");
        roomWithMessage("20001", jid, "户外运动群", "3001", "周六去爬山");
        session.chat(); // the chat service joins the user's rooms once logged in
        TestApp.await(() -> room.getOccupants().contains(room.getRoom() + "/20001"));

        MainActivity main = session.main;
        main.selectTab(R.id.rb_tab_message);
        ListView recent = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_message))
                .getView().findViewById(R.id.list_view);
        TestApp.await(() -> recent.getAdapter().getCount() == 1);
        recent.performItemClick(null, 0, 0);
        GroupUnitActivity unit = TestApp.next(main, GroupUnitActivity.class);
        ListView rows = ((PullToRefreshListView) unit.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestApp.await(() -> rows.getAdapter().getCount() == 2);
        android.view.View reply = rows.getAdapter().getView(1, null, rows).findViewById(R.id.replay_iv);
        assertEquals(android.view.View.VISIBLE, reply.getVisibility());
        SignIn.tap(reply);
        assertEquals("周六去爬山", ((TextView) SignIn.dialog().findViewById(R.id.tv_content)).getText().toString());
        SignIn.confirm("我也去");

        TestApp.await(() -> heard.stream().anyMatch(body -> body != null && body.contains("我也去")));
        TestApp.await(() -> ChatMessageManager.getInstance().queryMessages("20001", jid, Long.MAX_VALUE, 10).stream()
                .anyMatch(m -> "我也去".equals(m.getContent()) && m.getMessageState() == 1));
        TextView preview = rows.getAdapter().getView(1, null, rows).findViewById(R.id.content_tv);
        assertEquals("李明: 我也去", preview.getText().toString());
        assertEquals(0, FriendDao.getInstance().getFriend("20001", jid).getUnReadNum());
    }
}
