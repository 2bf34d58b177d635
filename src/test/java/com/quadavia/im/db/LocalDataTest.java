/*
 * Exercises the local database singletons FriendDao and ChatMessageManager under Robolectric.
 * Their rows are keyed first by the owner's user ID and then by the partner's, so each test writes
 * rows for owner 20001 and checks that another owner sees none of them. One test loads the
 * dictionary from the local ApiServer through DictManager's callback while logged in through
 * AppContext. The last test logs in, stores data for both users, runs LocalDataCleaner and checks
 * that only the logged-in user's rows are gone.
 */
package com.quadavia.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.storage.LocalDataCleaner;
import com.quadavia.im.ui.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Only the ID and nickname are set, and every other User field keeps its default.
     */
    private static User user(String id, String name) {
        User user = new User();
        user.setUserId(id);
        user.setNickName(name);
        return user;
    }

    private static ChatMessage text(String from, String content, long time) {
        ChatMessage message = new ChatMessage();
        // The packet ID joins the sender and the send time, so sender 20002 at time 100 gives
        // 20002100; two messages from one sender at the same time would share an ID.
        message.setPacketId(from + time);
        message.setFromUserId(from);
        message.setContent(content);
        message.setTimeSend(time);
        return message;
    }

    @Test
    public void aChatPartnerShowsInTheRecentListAndABlockedUserInTheBlacklist() {
        FriendDao friends = FriendDao.getInstance();
        // Each partner gets a stranger row before its message is saved, and the two messages carry
        // send times 100 and 200.
        friends.createStranger("20001", "20002", "王芳");
        ChatMessageManager.getInstance().saveNewMessage("20001", "20002", text("20002", "你好", 100));
        friends.createStranger("20001", "20005", "赵强");
        ChatMessageManager.getInstance().saveNewMessage("20001", "20005", text("20005", "在吗", 200));

        List<Friend> recent = friends.queryRecentFriends("20001");
        assertEquals(2, recent.size());
        // The message from 20005 at time 200 is newer than the one from 20002 at 100, and the test
        // expects that partner first, newest first.
        assertEquals("20005", recent.get(0).getUserId());
        // A recent-list row carries the content of its partner's last message.
        assertEquals("你好", recent.get(1).getContent());
        assertTrue(friends.queryRecentFriends("20002").isEmpty());

        friends.addBlacklistUser("20001", user("20005", "赵强"));
        friends.addBlacklistUser("20001", user("20003", "张丽"));
        List<Friend> blocked = friends.getBlacklist("20001");
        assertEquals(2, blocked.size());
        assertTrue(friends.getBlacklist("20002").isEmpty());
        // Blocking 20005 must leave the one stored message with that user in place; the call
        // passes Long.MAX_VALUE as the time argument and 10 as the count.
        assertEquals(1, ChatMessageManager.getInstance().queryMessages("20001", "20005", Long.MAX_VALUE, 10).size());
    }

    @Test
    public void theDictionaryLoadsFromTheServerAndNamesItsItems() {
        ApiServer server = TestApp.startServer();
        try {
            AppContext.login("token-none", 3, user("20001", "李明"));
            // One-element arrays give the anonymous callback somewhere to write, because the
            // lambda below can read only effectively final locals.
            boolean[] done = new boolean[1];
            String[] failure = new String[1];
            DictManager.getInstance().load(new DictManager.LoadCallback() {
                @Override
                public void onSuccess() {
                    done[0] = true;
                }

                @Override
                public void onFailure(String message) {
                    failure[0] = message;
                }
            });
            TestApp.await(() -> done[0] || failure[0] != null);
            // The failure text doubles as the assertion message, so a failed load reports the
            // server's reason.
            assertNull(failure[0], failure[0]);
            List<DictItem> hobbies = DictManager.getInstance().getDictItems("6");
            // Dictionary type 6 holds eight items. getName looks an item up by its own ID, and
            // getText answers an empty string, not null, for an unknown ID.
            assertEquals(8, hobbies.size());
            assertEquals("旅行", hobbies.get(0).getName());
            assertEquals("摄影", DictManager.getInstance().getName("602"));
            assertEquals("", DictManager.getInstance().getText("no-such-id"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void clearingLeavesNothingOfTheLoggedInUser() {
        AppContext.login("t", 3, user("20001", "李明"));
        FriendDao.getInstance().createStranger("20001", "20002", "王芳");
        ChatMessageManager.getInstance().saveNewMessage("20001", "20002", text("20002", "你好", 100));
        // A row owned by 20002 serves as a control: clearing 20001's data must leave it untouched.
        FriendDao.getInstance().createStranger("20002", "20001", "李明");

        assertTrue(LocalDataCleaner.getInstance(RuntimeEnvironment.getApplication()).clear());

        assertNull(FriendDao.getInstance().getFriend("20001", "20002"));
        assertTrue(ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).isEmpty());
        assertEquals("李明", FriendDao.getInstance().getFriend("20002", "20001").getNickName());
    }
}
