/*
 * Covers chat rows and read receipts in one test and pushed system broadcasts in another. The
 * first test saves messages straight into the database through receive, opens ChatActivity on the
 * stored friend, and binds rows one by one. Receipts are seen as "Read" broadcasts through
 * readReceipts, and the tap helper returns only the screen the latest click started. The second
 * test signs in to chat and has the other account push typed messages over XMPP. Each push must
 * show as a dialog over the main screen whose button opens the screen its type names, and none may
 * be stored as a chat message.
 */
package com.quadavia.im.view.chatHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.me.ReportActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.message.ChatHistoryActivity;
import com.quadavia.im.ui.tool.SingleImagePreviewActivity;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.text.ExpiredImageHelper;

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

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.ApiServer;

/**
 * The card, merged-history and voice rows of a chat, and the read receipts their binding and
 * taps send; a system broadcast pushed over chat, shown over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {
    private ApiServer server;
    private SignIn user;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        // Signs in before each test; only the broadcast test connects chat and stops it.
        user = SignIn.as("13800020001");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Stores a message from 20002 to 20001 directly, with no network involved; timeSend is in
     * seconds.
     */
    private static void receive(String packetId, int type, String content, String objectId, long timeSend) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setPacketId(packetId);
        message.setFromUserId("20002");
        message.setToUserId("20001");
        message.setContent(content);
        message.setObjectId(objectId);
        message.setTimeSend(timeSend);
        ChatMessageManager.getInstance().saveMessage("20001", "20002", message);
    }

    /**
     * Each "Read" broadcast becomes "packetId@friendId", in the order they were sent, so a test
     * can compare the whole sequence.
     */
    private static List<String> readReceipts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "Read".equals(i.getAction()))
                .map(i -> i.getStringExtra("packetId") + "@" + i.getStringExtra("friendId"))
                .collect(Collectors.toList());
    }

    private static Intent tap(ChatActivity chat, View view) {
        // Advances the main looper by 2 s so posted and delayed work from earlier clicks has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Empties the queue of started screens, so the intent returned below can only come from
        // this click; it is null when the click starts nothing.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // drained: earlier starts
        }
        view.performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void historyCardAndVoiceRowsShowAndOpenTheirScreens() {
        // Gives 20002 a friend record so that getFriend below returns one for the chat intent.
        FriendDao.getInstance().createStranger("20001", "20002", "王芳");
        long now = System.currentTimeMillis() / 1000;
        // The content is a JSON array whose entries are JSON strings, one per merged message;
        // objectId holds the title.
        receive("h1", ChatHolderFactory.TYPE_CHAT_HISTORY,
                "[\"{\\\"type\\\":1,\\\"content\\\":\\\"周六去爬山\\\",\\\"fromUserName\\\":\\\"李明\\\"}\","
                        + "\"{\\\"type\\\":1,\\\"content\\\":\\\"好的\\\",\\\"fromUserName\\\":\\\"王芳\\\"}\"]",
                "李明和王芳的聊天记录", now - 120);
        receive("c1", ChatMessage.TYPE_CARD, "陈静", "20003", now - 60);
        // 31 × 24 × 3600 = 2678400 s back. By time the voice comes first (now−2678400), then the
        // history (now−120), then the card (now−60), which is the order of the list positions
        // below.
        receive("v1", ChatMessage.TYPE_VOICE, server.getBaseUrl() + "/files/old.mp3", null, now - 31L * 24 * 3600);
        Friend friend = FriendDao.getInstance().getFriend("20001", "20002");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("friend", friend)).setup().get();
        ListView list = chat.findViewById(R.id.chat_list_view);
        TestApp.await(() -> list.getAdapter().getCount() == 3);
        // Binds every row as a laid-out list would, which sends the history's receipt before any
        // tap.
        shadowOf(list).populateItems();

        // The voice row, older than 30 days and never downloaded, only shows the expired picture.
        View voice = list.getAdapter().getView(0, null, list);
        Intent expired = tap(chat, voice.findViewById(R.id.chat_warp_view));
        assertEquals(SingleImagePreviewActivity.class.getName(), expired.getComponent().getClassName());
        // The preview is handed the expired picture's resource id as a string.
        assertEquals(String.valueOf(ExpiredImageHelper.getExpiredImageResId()), expired.getStringExtra("image_uri"));

        // The merged history is read once shown; a tap opens its messages.
        View history = list.getAdapter().getView(1, null, list);
        assertEquals("李明和王芳的聊天记录", ((TextView) history.findViewById(R.id.tv_history_title)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.chat_history_tv3).getVisibility());
        // Only the history is read on binding; neither the card nor the voice sent a receipt.
        assertEquals(java.util.Collections.singletonList("h1@20002"), readReceipts());
        Intent open = tap(chat, history.findViewById(R.id.chat_warp_view));
        ChatHistoryActivity messages = Robolectric.buildActivity(ChatHistoryActivity.class, open).setup().get();
        ListView rows = messages.findViewById(R.id.list_view);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("李明", ((TextView) first.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("周六去爬山", ((TextView) first.findViewById(R.id.content_tv)).getText().toString());

        // The card stays unread until tapped; the tap opens the card's user.
        View card = list.getAdapter().getView(2, null, list);
        assertEquals("陈静", ((TextView) card.findViewById(R.id.person_name)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.unread_img_view).getVisibility());
        Intent profile = tap(chat, card.findViewById(R.id.chat_warp_view));
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20003", profile.getStringExtra("userId"));
        // The tap hides the card's unread mark and adds its receipt after the history's.
        assertEquals(View.GONE, card.findViewById(R.id.unread_img_view).getVisibility());
        assertEquals(java.util.Arrays.asList("h1@20002", "c1@20002"), readReceipts());
    }

    /** The other account pushes a typed message over chat, as the server's broadcasts come. */
    private static void push(XMPPTCPConnection peer, int type, String objectId, String content) throws Exception {
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("objectId", objectId);
        body.put("content", content);
        Message stanza = new Message("20001@" + CoreService.SERVICE_NAME, Message.Type.chat);
        stanza.setBody(body.toJSONString());
        peer.sendStanza(stanza);
    }

    /**
     * Polls until the newest dialog is showing with the given title, then returns its confirm
     * button.
     */
    private static TextView awaitBroadcast(String title) {
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
    }

    @Test
    public void aPushedSystemBroadcastShowsOverTheMainScreenAndOpensWhatItsTypeNames() throws Exception {
        // Connects the signed-in user to chat, so that the pushes below are received.
        user.chat();
        XMPPTCPConnection peer = SignIn.peer("20002");
        try {
            // Type 2402 with objectId "3" must start ActivitiesDetailsActivity with the int extra
            // 3.
            push(peer, 2402, "3", "{\"title\":\"春季联谊\",\"content\":\"报名开始了\"}");
            TextView button = awaitBroadcast("春季联谊");
            assertEquals("报名开始了", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
            assertEquals("点击查看", button.getText().toString());
            // Removes screens the main activity started by itself, so that the next intent comes
            // from the button.
            while (shadowOf(user.main).getNextStartedActivity() != null) {
                // drained: the main screen's own starts
            }
            button.performClick();
            Intent details = shadowOf(user.main).getNextStartedActivity();
            assertEquals(ActivitiesDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(3, details.getIntExtra("id", 0));

            // Feedback names no id; its button opens the feedback screen.
            push(peer, 2403, null, "{\"title\":\"说说你的建议\",\"content\":\"帮助我们做得更好\"}");
            awaitBroadcast("说说你的建议").performClick();
            assertEquals(ReportActivity.class.getName(), shadowOf(user.main).getNextStartedActivity().getComponent().getClassName());
            // A broadcast is shown, not kept as a chat message.
            assertTrue(ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).isEmpty());
        } finally {
            // In finally, so the peer connection and the user's session are closed even when an
            // assertion fails.
            peer.disconnect();
            user.stop();
        }
    }
}
