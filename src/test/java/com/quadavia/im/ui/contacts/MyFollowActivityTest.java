package com.quadavia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** J46: the follow / followers / shield lists of 李明 (20001), and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowActivityTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
        SignIn.as("13800020001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MyFollowActivity open() {
        Intent intent = new Intent().putExtra("isFollow", true);
        return Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
    }

    private static ListAdapter grid(MyFollowActivity screen) {
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return grid.getAdapter();
    }

    private static View cell(MyFollowActivity screen, int position) {
        ListAdapter adapter = grid(screen);
        return adapter.getView(position, null, null);
    }

    private static void awaitCount(MyFollowActivity screen, int count) {
        TestApp.await(() -> grid(screen).getCount() == count && screen.findViewById(R.id.fl_empty).getVisibility()
                == (count == 0 ? View.VISIBLE : View.GONE));
    }

    @Test
    public void cancellingAFollowLeavesTheServerListToo() {
        MyFollowActivity follows = open();
        awaitCount(follows, 1);
        View wang = cell(follows, 0);
        assertEquals("王芳", ((TextView) wang.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("取消关注", ((TextView) wang.findViewById(R.id.tv_action)).getText().toString());
        SignIn.tap(wang.findViewById(R.id.tv_action));
        awaitCount(follows, 0);

        awaitCount(open(), 0);
    }
}
