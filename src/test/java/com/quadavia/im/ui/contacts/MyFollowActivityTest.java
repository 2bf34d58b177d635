/*
 * Drives MyFollowActivity, opened from the contacts page through SignIn.fromContacts, against the
 * stub server. The grid's contents are read straight from the PullToRefreshGridView adapter by
 * building each cell with getView. Every check waits with TestApp.await until the adapter settles
 * on the expected count or names, since each tab switch or button reloads later. Each scenario
 * then reopens the screen to show that the change reached the server and not only the grid.
 */
package com.quadavia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** The follow / followers / shield lists of 李明 (20001), and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowActivityTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MyFollowActivity open(SignIn user) {
        return user.fromContacts(R.id.tv_my_follow, MyFollowActivity.class);
    }

    private static ListAdapter grid(MyFollowActivity screen) {
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return grid.getAdapter();
    }

    private static View cell(MyFollowActivity screen, int position) {
        ListAdapter adapter = grid(screen);
        // A new cell is built on each call, with no recycled view and no parent.
        return adapter.getView(position, null, null);
    }

    /** Waits until the grid holds exactly these nicknames: the reload of the tab last chosen has landed. */
    private static void awaitNames(MyFollowActivity screen, String... names) {
        TestApp.await(() -> {
            ListAdapter adapter = grid(screen);
            // A wrong count fails this round before any cell is built.
            if (adapter.getCount() != names.length) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                // contentEquals compares with the TextView's CharSequence directly; names are
                // matched in order, position by position.
                if (!names[i].contentEquals(((TextView) cell(screen, i).findViewById(R.id.tv_nickname)).getText())) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void awaitCount(MyFollowActivity screen, int count) {
        // A count of 0 must go with fl_empty VISIBLE, and any other count with it GONE;
        // awaitCount(s, 1) waits for one cell and a hidden empty view.
        TestApp.await(() -> grid(screen).getCount() == count && screen.findViewById(R.id.fl_empty).getVisibility()
                == (count == 0 ? View.VISIBLE : View.GONE));
    }

    @Test
    public void cancellingAFollowLeavesTheServerListToo() {
        SignIn user = SignIn.as("13800020001");
        MyFollowActivity follows = open(user);
        // 李明's follow tab starts with one entry.
        awaitCount(follows, 1);
        View wang = cell(follows, 0);
        assertEquals("王芳", ((TextView) wang.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("取消关注", ((TextView) wang.findViewById(R.id.tv_action)).getText().toString());
        SignIn.tap(wang.findViewById(R.id.tv_action));
        // The cancelled follow leaves the grid at once.
        awaitCount(follows, 0);

        // A newly opened screen also shows none, so the server list changed too.
        awaitCount(open(user), 0);
    }

    /** 王芳 (20002) follows 李明 and 陈静, and is followed by 李明 and 赵强. */
    @Test
    public void aShieldedFollowerShowsInTheShieldTabUntilRestored() {
        SignIn user = SignIn.as("13800020002");
        MyFollowActivity screen = open(user);
        awaitNames(screen, "李明", "陈静");
        // Switches to the followers tab, which reloads the grid.
        screen.findViewById(R.id.rdo_follow_me).performClick();
        awaitNames(screen, "李明", "赵强");
        // Index 1 is 赵强, by the order just awaited.
        View zhao = cell(screen, 1);
        assertEquals("屏蔽", ((TextView) zhao.findViewById(R.id.tv_action)).getText().toString());
        SignIn.tap(zhao.findViewById(R.id.tv_action));
        // The shielded follower leaves the followers tab.
        awaitNames(screen, "李明");

        screen.findViewById(R.id.tv_shield).performClick();
        awaitNames(screen, "赵强");
        View shielded = cell(screen, 0);
        assertEquals("恢复", ((TextView) shielded.findViewById(R.id.tv_action)).getText().toString());
        SignIn.tap(shielded.findViewById(R.id.tv_action));
        // Restoring empties the shield tab.
        awaitCount(screen, 0);

        // A new screen opens on the follow tab again; 赵强 is back among the followers and the
        // shield tab is empty.
        MyFollowActivity again = open(user);
        awaitNames(again, "李明", "陈静");
        again.findViewById(R.id.rdo_follow_me).performClick();
        awaitNames(again, "李明", "赵强");
        again.findViewById(R.id.tv_shield).performClick();
        awaitCount(again, 0);
    }
}
