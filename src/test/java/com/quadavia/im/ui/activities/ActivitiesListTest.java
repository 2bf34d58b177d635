/*
 * Checks two paged list screens fed by the local API server. The first is the keyword search over
 * activities. The second is the organiser's list of people signed up for one activity, with sex,
 * check-in and name filters. Each filter change reloads the list, so every step waits for the
 * expected row count instead of asserting at once.
 */
package com.quadavia.im.ui.activities;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.activities.manage.ActivitiesAppliedListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** Search activities by keyword, the people who signed up for my activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesListTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aKeywordFindsTheMatchingActivityOnly() {
        Session.login("13800020001");
        ActivitiesSearchListActivity search = Robolectric.buildActivity(ActivitiesSearchListActivity.class,
                new Intent().putExtra("searchKey", "读书")).setup().get();
        PullToRefreshListView list = search.findViewById(R.id.pull_refresh_list);
        // Waiting for any row first means the exact count below is read after the load, not before
        // it.
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() > 0);
        assertEquals(1, list.getRefreshableView().getAdapter().getCount());
        assertEquals("单身读书会", text(Session.row(list, 0), R.id.tv_name));
    }

    @Test
    public void theOrganiserSeesWhoSignedUpFilteredBySexCheckInAndName() {
        Session.login("13800020004");
        ActivitiesAppliedListActivity applied = Robolectric.buildActivity(ActivitiesAppliedListActivity.class,
                new Intent().putExtra("id", 3)).setup().get();
        PullToRefreshListView list = applied.findViewById(R.id.pull_refresh_list);
        ListView rows = list.getRefreshableView();
        // Activity 3 starts with two sign-ups.
        TestApp.await(() -> rows.getAdapter().getCount() == 2);

        // The female filter narrows the two sign-ups to one.
        applied.findViewById(R.id.rdo_female).performClick();
        TestApp.await(() -> rows.getAdapter().getCount() == 1 && text(Session.row(list, 0), R.id.real_name).contains("陈静"));
        // The checked-in filter yields a different single row.
        applied.findViewById(R.id.rdo_signed_in).performClick();
        TestApp.await(() -> rows.getAdapter().getCount() == 1 && text(Session.row(list, 0), R.id.real_name).contains("李明"));
        // "All" brings both rows back before the name search narrows them again.
        applied.findViewById(R.id.rdo_all).performClick();
        TestApp.await(() -> rows.getAdapter().getCount() == 2);
        ((EditText) applied.findViewById(R.id.edt_search)).setText("陈");
        TestApp.await(() -> rows.getAdapter().getCount() == 1 && text(Session.row(list, 0), R.id.real_name).contains("陈静"));
        // a pull-down reloads the rows and keeps the search
        View header = list.getChildAt(0);
        // setRefreshing starts a pull-down reload. The header, child 0 of the list, becomes GONE
        // when loading ends, which is the signal awaited.
        list.setRefreshing();
        TestApp.await(() -> header.getVisibility() == View.GONE);
        // Still one row, so the typed search is applied again to the reloaded rows.
        assertEquals(1, rows.getAdapter().getCount());
    }
}
