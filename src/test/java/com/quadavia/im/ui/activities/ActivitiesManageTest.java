/*
 * Walks the organiser through the manage list: stop sign-up on the first activity, then pause it.
 * After each reload it checks the row's state label and the activity detail the server returns.
 * confirmOn taps a row button, accepts the confirmation, waits for the success message and
 * dismisses it, in that order.
 */
package com.quadavia.im.ui.activities;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.activities.manage.ActivitiesManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** The organiser closes sign-up and pauses a running activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesManageTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Acts only on row 0. The first confirm accepts the question the button raises; the second
     * closes the result message that follows.
     */
    private static void confirmOn(PullToRefreshListView list, int button, String expectedTip) {
        Session.row(list, 0).findViewById(button).performClick();
        Session.confirm();
        TestApp.await(() -> expectedTip.equals(Session.shownMessage()));
        Session.confirm();
    }

    @Test
    public void theOrganiserStopsSignUpThenPausesTheActivity() {
        Session.login("13800020004");
        ActivitiesManageActivity manage = Robolectric.buildActivity(ActivitiesManageActivity.class).setup().get();
        PullToRefreshListView list = manage.findViewById(R.id.pull_refresh_list);
        // The organiser has two activities. Row 0 is activity 1, which is later checked through
        // the server.
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 2);
        assertEquals("周末徒步交友", text(Session.row(list, 0), R.id.tv_name));
        assertEquals("活动报名中", text(Session.row(list, 0), R.id.tv_check_state));

        confirmOn(list, R.id.tv_action_apply, "停止报名成功");
        TestApp.await(() -> "已停止报名".equals(text(Session.row(list, 0), R.id.tv_check_state)));
        // After sign-up is stopped, the server reports sign-up as no longer allowed for activity
        // 1.
        assertFalse(Session.call("activityDetailUrl", "id", "1").getJSONObject("data").getBooleanValue("allowSignUp"));

        confirmOn(list, R.id.tv_action_begin, "暂停活动成功");
        // The pause reloads the list; the paused tab's own load comes after that one.
        TestApp.await(() -> "活动已暂停".equals(text(Session.row(list, 0), R.id.tv_check_state)));
        // The paused tab runs its own load. Waiting on both the count and the label avoids reading
        // rows left from the earlier reload.
        manage.findViewById(R.id.rdo_paused).performClick();
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 1
                && "活动已暂停".equals(text(Session.row(list, 0), R.id.tv_check_state)));
        JSONObject detail = Session.call("activityDetailUrl", "id", "1").getJSONObject("data");
        // The paused activity reads status 0 on the server.
        assertEquals(0, detail.getIntValue("status"));
    }
}
