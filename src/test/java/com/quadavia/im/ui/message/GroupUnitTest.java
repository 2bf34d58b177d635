package com.quadavia.im.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.xmpp.CoreService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.util.XmppStringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/**
 * A group's conversation in the messages tab opens the group unit, which opens the group chat or
 * replies from the row. The rooms reach the phone at login and by a member's invitation.
 */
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

    /** 王芳's phone (20002 on prosody) in the room, hearing what is said there from now on. */
    private MultiUserChat wangIn(String jid, List<String> heard) throws Exception {
        peer = SignIn.peer("20002");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(jid + "@" + CoreService.MUC_SERVICE);
        muc.addMessageListener(message -> heard.add(message.getBody()));
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxStanzas(0);
        if (muc.createOrJoin("20002", null, none, 10000)) {
            muc.sendConfigurationForm(muc.getConfigurationForm().createAnswerForm());
        }
        return muc;
    }

    /** The group unit that the room's row of the messages tab opens once a message of the room has arrived. */
    private static ListView groupUnit(MainActivity main, String room) {
        TestApp.await(() -> FriendDao.getInstance().getRecentFriends("20001").stream().anyMatch(f -> room.equals(f.getNickName())));
        main.selectTab(R.id.rb_tab_message);
        ListView recent = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_message))
                .getView().findViewById(R.id.list_view);
        TestApp.await(() -> row(recent, room) >= 0);
        recent.performItemClick(null, row(recent, room), 0);
        GroupUnitActivity unit = TestApp.next(main, GroupUnitActivity.class);
        assertEquals("群组", ((TextView) unit.findViewById(R.id.tv_title_center)).getText().toString());
        ListView rows = ((PullToRefreshListView) unit.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestApp.await(() -> row(rows, room) >= 0);
        return rows;
    }

    /** The position of the list's row showing the name, or -1. */
    private static int row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.nick_name_tv);
            if (shown != null && name.contentEquals(shown.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** A group made by 王芳 on the server: her phone in its room on prosody. */
    private MultiUserChat wangMakes(String name, List<String> heard) throws Exception {
        String wang = Accounts.<JSONObject>call(server, "", "loginUrl", "telephone", "13800020002", "password", TestApp.PASSWORD).getString("access_token");
        return wangIn(Accounts.<JSONObject>call(server, wang, "roomCreateUrl", "roomName", name, "memberIds", "20001").getString("jid"), heard);
    }

    /** A group 王芳 made with him before his login: the login brings it, the chat service joins it and hears her there. */
    @Test
    public void aGroupRowOfTheMessagesTabOpensTheGroupUnitAndItsChat() throws Exception {
        MultiUserChat room = wangMakes("户外运动", new CopyOnWriteArrayList<>());
        session = SignIn.as("13800020001").chat();
        TestApp.await(() -> room.getOccupants().contains(room.getRoom() + "/20001"));
        room.sendMessage("周六去爬山");
        ListView rows = groupUnit(session.main, "户外运动");
        android.view.View row = rows.getAdapter().getView(row(rows, "户外运动"), null, rows);
        assertEquals("周六去爬山", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        SignIn.tap(row);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.getRoom(), chat.getStringExtra("userId") + "@" + CoreService.MUC_SERVICE);
    }

    /** A group 王芳 makes with him while he is online: her invitation puts it on his phone, and his quick reply is said there. */
    @Test
    public void aRoomMadeForTheUserReachesHisPhoneAndTheRowsQuickReplyIsSaidThere() throws Exception {
        session = SignIn.as("13800020001").chat();
        List<String> heard = new CopyOnWriteArrayList<>();
        MultiUserChat room = wangMakes("周末读书", heard);
        String jid = XmppStringUtils.parseLocalpart(room.getRoom());
        room.invite("20001@" + CoreService.SERVICE_NAME, null);
        TestApp.await(() -> room.getOccupants().contains(room.getRoom() + "/20001"));
        assertEquals("周末读书", FriendDao.getInstance().getFriend("20001", jid).getNickName());
        room.sendMessage("周六去爬山");

        ListView rows = groupUnit(session.main, "周末读书");
        SignIn.tap(rows.getAdapter().getView(row(rows, "周末读书"), null, rows)); // read in the chat: the unread badge makes way for the quick reply
        android.view.View reply = rows.getAdapter().getView(row(rows, "周末读书"), null, rows).findViewById(R.id.replay_iv);
        assertEquals(android.view.View.VISIBLE, reply.getVisibility());
        SignIn.tap(reply);
        assertEquals("周六去爬山", ((TextView) SignIn.dialog().findViewById(R.id.tv_content)).getText().toString());
        SignIn.confirm("我也去");

        TestApp.await(() -> heard.stream().anyMatch(body -> body != null && body.contains("我也去")));
        TestApp.await(() -> ChatMessageManager.getInstance().queryMessages("20001", jid, Long.MAX_VALUE, 10).stream()
                .anyMatch(m -> "我也去".equals(m.getContent()) && m.getMessageState() == 1));
        TextView preview = rows.getAdapter().getView(row(rows, "周末读书"), null, rows).findViewById(R.id.content_tv);
        assertEquals("李明: 我也去", preview.getText().toString());
        assertEquals(0, FriendDao.getInstance().getFriend("20001", jid).getUnReadNum());
    }
}
