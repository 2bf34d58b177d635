/*
 * Signs in through the real splash and login screens, then checks system notices in the chat of
 * 10001. notice stores each notice directly in the database, with a JSON content of title, text
 * and items and an objectId naming a target type and id. The test then opens ChatActivity on a
 * Friend built in memory and checks a row's title, an item's text and the screen each tap starts.
 * A target whose id is 0 starts nothing and shows an error toast instead.
 */
package com.quadavia.im.view.chatHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.activities.ActivitiesTicketDetailActivity;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;
import com.quadavia.im.ui.message.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.ApiServer;

/** A system notice in the chat of "10001" opens its target screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeHolderTest {
    private ApiServer server;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's delayed work so that it moves on to the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginHistoryActivity login = TestApp.next(splash, LoginHistoryActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800020001");
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Login succeeds once it starts DataDownloadActivity; the test does not build that screen.
        TestApp.next(login, DataDownloadActivity.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each notice is a text message from 10001, stored in the chat of 20001 with 10001, with the
     * same fixed send time.
     */
    private static void notice(String packetId, String content, String objectId) {
        ChatMessage message = new ChatMessage();
        message.setType(ChatMessage.TYPE_TEXT);
        message.setPacketId(packetId);
        message.setFromUserId("10001");
        message.setContent(content);
        message.setObjectId(objectId);
        message.setTimeSend(1700000000L);
        ChatMessageManager.getInstance().saveMessage("20001", "10001", message);
    }

    /** Taps the view past the double-tap guard, with no screen start pending before it. */
    private static void tap(ChatActivity chat, View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // drained: the login chain's own starts
        }
        view.performClick();
    }

    @Test
    public void aNoticeRowAndItsItemsOpenTheirScreens() {
        // The item's type "约币" and desc "10" make up its row line; the objectId names type 2104
        // with id 7.
        notice("n1", "{\"title\":\"约币到账\",\"content\":\"您获得了10约币\",\"items\":[{\"type\":\"约币\",\"desc\":\"10\",\"category\":2200,\"id\":0}]}",
                "{\"type\":2104,\"id\":7}");
        notice("n2", "{\"title\":\"活动\",\"content\":\"报名成功\",\"items\":[]}", "{\"type\":2101,\"id\":0}");
        Friend system = new Friend();
        system.setUserId("10001");
        system.setNickName("系统通知");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend", system)).setup().get();
        ListView list = chat.findViewById(R.id.chat_list_view);
        TestApp.await(() -> list.getAdapter().getCount() == 2);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("约币到账", ((TextView) row.findViewById(R.id.chat_title)).getText().toString());
        LinearLayout items = row.findViewById(R.id.ly_dec);
        // The item line joins the type and desc with "：" and ends in a fixed suffix.
        assertEquals("约币：10【约币余额、用途】", ((TextView) items.getChildAt(0)).getText().toString());

        // A tap on the item line opens the coin screen.
        tap(chat, items.getChildAt(0));
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(MyZYCoinActivity.class.getName(), started.getComponent().getClassName());

        // A tap on the row itself follows the objectId: type 2104 opens the ticket details with id
        // 7.
        tap(chat, row.findViewById(R.id.chat_warp_view));
        started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActivitiesTicketDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("id", 0));

        // A detail notice without an id opens nothing.
        tap(chat, list.getAdapter().getView(1, null, list).findViewById(R.id.chat_warp_view));
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        // The chat stays open after the failed tap.
        assertTrue(chat.findViewById(R.id.chat_list_view).isShown());
    }
}
