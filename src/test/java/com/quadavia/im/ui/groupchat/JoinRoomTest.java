/*
 * Checks how the app enters group rooms from pushed messages and from stored system notices, with
 * a local API server and a chat session for user 20004 set up before each test and ended after it.
 * joined asks the server directly whether the session's user is in a room. nextChat consumes
 * started activities until one is MucChatActivity, and drainStarts throws away earlier starts so
 * that nextChat sees only the one caused by the next click. saveNotice writes a system message
 * into the local chat store. The test joins room 3001 from a type 2401 message sent by another
 * XMPP peer, then opens rooms from notices of types 2300 and 2500.
 */
package com.quadavia.im.ui.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.message.MucChatActivity;
import com.quadavia.im.xmpp.CoreService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stub.server.ApiServer;

/** A room is joined from a pushed 2401 broadcast, and opened from a 2300 notice; a 2500 notice enters the joined room. */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomTest {
    private ApiServer server;
    /**
     * Logged in and connected to chat in logIn; stop ends this session before the server goes
     * down.
     */
    private SignIn user;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        user = SignIn.as("13800020004").chat();
    }

    @After
    public void stop() {
        user.stop();
        server.stop();
    }

    /** Whether the server lists the signed-in user in the room. */
    private boolean joined(String roomId) throws Exception {
        // The current session's access token authenticates the query, so this works only while the
        // user is logged in.
        String url = server.getBaseUrl() + "/api/roomGetUrl?roomId=" + roomId + "&access_token=" + AppContext.getSession().accessToken;
        try (InputStream in = new URL(url).openStream()) {
            // The \\A delimiter makes Scanner return the whole response as one token; the answer
            // is data.has_join, which is false if absent.
            return JSON.parseObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getBooleanValue("has_join");
        }
    }

    /** The group chat the app starts next, once it starts one. */
    private static Intent nextChat() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand the matched intent back out.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are consumed and skipped until a MucChatActivity start appears.
        TestApp.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && MucChatActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** A system notice (from 10001) of the given type naming a room, as the server pushes it to 20004. */
    private static void saveNotice(String packetId, String title, String content, int type, int roomId, long time) {
        ChatMessage notice = new ChatMessage();
        notice.setType(ChatMessage.TYPE_TEXT);
        notice.setPacketId(packetId);
        notice.setFromUserId("10001");
        // Title and content are spliced into JSON by concatenation, so they must not contain
        // quotes or backslashes.
        notice.setContent("{\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"items\":[]}");
        // The objectId carries the notice type and the room id as a JSON object.
        notice.setObjectId("{\"type\":" + type + ",\"id\":" + roomId + "}");
        notice.setTimeSend(time);
        // Stored in 20004's conversation with 10001, the conversation the system-notice
        // ChatActivity shows below.
        ChatMessageManager.getInstance().saveMessage("20004", "10001", notice);
    }

    private static void drainStarts() {
        // Running two seconds of virtual main-looper time lets pending work post its starts before
        // they are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained: earlier starts
        }
    }

    @Test
    public void aBroadcastJoinsTheRoomAndANoticeOpensARoomImIn() throws Exception {
        // 赵强 (20004) is not in 户外运动群 (3001); the server pushes its invitation as a 2401 broadcast.
        assertFalse(joined("3001"));
        // Another user sends the broadcast as a plain chat message; disconnecting in finally
        // closes the peer even if the send throws.
        XMPPTCPConnection peer = SignIn.peer("20002");
        try {
            JSONObject body = new JSONObject();
            body.put("type", 2401);
            body.put("objectId", "3001");
            body.put("content", "{\"title\":\"户外运动群邀请你\",\"content\":\"周末一起去户外\"}");
            Message stanza = new Message("20004@" + CoreService.SERVICE_NAME, Message.Type.chat);
            stanza.setBody(body.toJSONString());
            peer.sendStanza(stanza);
        } finally {
            peer.disconnect();
        }
        // The invitation dialog is recognised by its title, which must equal the title inside the
        // message content.
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "户外运动群邀请你".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()));
        TextView enter = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
        assertEquals("点击进入", enter.getText().toString());
        // Earlier starts are cleared so nextChat returns the chat started by this click.
        drainStarts();
        enter.performClick();
        Intent chat = nextChat();
        // The started chat names the room as "room" plus its id, so 3001 becomes room3001.
        assertEquals("room3001", chat.getStringExtra("userId"));
        assertEquals("户外运动群", chat.getStringExtra("nickName"));
        assertTrue(chat.getBooleanExtra("isGroupChat", false));
        // Both the toast and the server's has_join confirm the join.
        assertEquals("加入群组成功", ShadowToast.getTextOfLatestToast());
        assertTrue(joined("3001"));

        // A system notice naming 读书会 (3002, which he is in though it needs verification) opens its chat at once.
        long now = System.currentTimeMillis() / 1000;
        // Times are in seconds; the second notice is one second later, so the two notices carry
        // distinct times in order.
        saveNotice("n2300", "读书会", "本周共读开始了", 2300, 3002, now);
        // A 2500 notice enters a room of his: 户外运动群, kept on his phone since he joined it.
        saveNotice("n2500", "户外运动群", "活动开始了", 2500, 3001, now + 1);
        Friend system = new Friend();
        system.setUserId("10001");
        system.setNickName("系统通知");
        // The system-notice conversation is opened directly with a Friend for 10001, not through
        // the contact list.
        ChatActivity notices = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("friend", system)).setup().get();
        ListView list = notices.findViewById(R.id.chat_list_view);
        // Both saved notices must be rendered before their rows are clicked.
        TestApp.await(() -> list.getAdapter().getCount() == 2);
        drainStarts();
        // Row 0 is clicked on its wrap view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.chat_warp_view).performClick();
        Intent room = nextChat();
        assertEquals("room3002", room.getStringExtra("userId"));
        assertEquals("读书会", room.getStringExtra("nickName"));
        drainStarts();
        // Row 1 is clicked on its text view; starts are drained again first so the earlier chat
        // start is not taken for this one.
        list.getAdapter().getView(1, null, list).findViewById(R.id.chat_text).performClick();
        assertEquals("room3001", nextChat().getStringExtra("userId"));
    }
}
