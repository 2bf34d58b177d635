/*
 * Sets up a video-date room through direct API calls, then signs member 20001 in through the login
 * screen and checks what the app stores for that room. Assigning a matchmaker and arranging the
 * seeded date makes the server return the room id, and the room's local id is "date" followed by
 * it. Opening My Dates then makes the app fill in the room's poster and flag, which the test
 * compares with the server's file URLs.
 */
package com.quadavia.im.ui.date;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** My date list loads the poster and admin of the date's video-date room, which came with the login, from the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoDateRoomTest {
    private ApiServer server;

    @Before
    public void start() {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Signs a seeded phone in with password "123456" and no token, returning only the access
     * token.
     */
    private String token(String phone) {
        JSONObject data = Accounts.call(server, "", "loginUrl", "telephone", phone, "password", "123456");
        return data.getString("access_token");
    }

    @Test
    public void myDateListMarksTheDateRoomAndLoadsItsPosterAndAdmin() {
        // The manager hands the seeded date of 李明 and 王芳 to 心连心红娘, who makes its room.
        String manager = token("13900014000");
        JSONObject page = Accounts.call(server, manager, "DATE_ORDER_LIST", "mode", "1", "pageSize", "20", "pageIndex", "1");
        String dateId = ((JSONArray) page.get("list")).getJSONObject(0).getString("id");
        Accounts.call(server, manager, "DATE_ASSIGN_MATCHMAKER", "dateId", dateId, "serviceUserId", "13000");
        // Arranging the date with the matchmaker's token returns the order with its chatRoomId.
        JSONObject date = Accounts.call(server, token("13900013000"), "DATE_ARRANGE", "dateId", dateId);
        String roomId = date.getString("chatRoomId");
        String jid = "date" + roomId;

        // The login brings the date room onto 李明's phone.
        MainActivity main = SignIn.as("13800020001").main;
        // Right after login, before any date screen, the room's friend row already holds the room
        // id.
        assertEquals(roomId, FriendDao.getInstance().getFriend("20001", jid).getRoomId());

        SignIn.tap(main.findViewById(R.id.tv_date));
        TestApp.next(main, MyDateActivity.class);
        // Opening My Dates starts the load; the poster is polled until it is stored.
        TestApp.await(() -> FriendDao.getInstance().getFriend("20001", jid).getRoomPoster() != null);
        Friend loaded = FriendDao.getInstance().getFriend("20001", jid);
        // The loaded room row is expected to carry flag 300.
        assertEquals(300, loaded.getRoomFlag());
        String files = server.getBaseUrl() + "/files/";
        // The poster is the three users' file URLs under the server's /files/ path, comma-joined
        // in the order 13000, 20001, 20002.
        assertEquals(files + "seed_13000.jpg," + files + "seed_20001.jpg," + files + "seed_20002.jpg", loaded.getRoomPoster());
        // The room's id is also stored in preferences under the prefix plus the other dater's id,
        // 20002.
        assertEquals(jid, PreferenceUtil.getString(main, Constants.ROOM_JID_KEY_PREFIX + "20002"));
    }
}
