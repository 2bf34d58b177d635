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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** J61: a group's conversation in the messages tab opens the group unit, which opens the group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupUnitTest {
    private ApiServer server;
    private SignIn session;

    @Before
    public void start() {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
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
}
