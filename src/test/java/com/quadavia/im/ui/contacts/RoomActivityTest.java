/*
 * Signs in a seeded user with the chat service running, opens the groups screen from the Me tab
 * and checks it against the stub API server started before each test. The single test follows one
 * order: the list loads one group, a tap on that group starts the group chat screen for its room,
 * the title bar's right action disbands the group, and reopening the screen shows the empty view.
 * The server and session fields pass from the test to the teardown, which stops both.
 */
package com.quadavia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.message.MucChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

/** My groups from the Me tab: the server's list (open a room from it, disband those I own). */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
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

    /**
     * Each call selects the Me tab again and starts a new RoomActivity, so the second call in the
     * test sees a fresh load from the server instead of the first screen's list.
     */
    private static RoomActivity myGroups(MainActivity main) {
        main.selectTab(R.id.rb_tab_me);
        SignIn.tap(main.findViewById(R.id.llGroup));
        return TestApp.next(main, RoomActivity.class);
    }

    @Test
    public void myGroupsOpenFromTheListAndTheOnesIOwnAreDisbanded() {
        session = SignIn.as("13800020001").chat();
        RoomActivity groups = myGroups(session.main);
        ListView list = groups.findViewById(R.id.list_view);
        // The list fills only after the server's answer arrives, so the count is polled rather
        // than read once.
        TestApp.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("户外运动群", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent[] chat = new Intent[1];
        // getNextStartedActivity removes the entry it returns, so the lambda stores it in a
        // one-element array, which lets the value out of the lambda for the assertions below.
        TestApp.await(() -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MucChatActivity.class.getName(), chat[0].getComponent().getClassName());
        // The chat screen receives the room's id under the "userId" extra.
        assertEquals("room3001", chat[0].getStringExtra("userId"));

        SignIn.tap(groups.findViewById(R.id.tv_title_right));
        // Every shown dialog is scanned, not only the latest, and dialogs without a standard
        // message view give null and are skipped.
        TestApp.await(() -> ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                .anyMatch(text -> text != null && "群组解散完毕".contentEquals(text.getText())));
        RoomActivity again = myGroups(session.main);
        TestApp.await(() -> again.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) again.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
