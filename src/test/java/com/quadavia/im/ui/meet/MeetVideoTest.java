/*
 * Tests the video feed. A married user's video wall on the Meet tab opens the tapped video in
 * VideoListActivity. A single user toggles like and follow on the feed, and both the counts and
 * the server's lists are checked. On his own video, which is passed in through Intent extras, both
 * buttons refuse. Every test ends by pausing, stopping and destroying the feed's controller,
 * because the feed plays from a thread of its own until its screen is destroyed.
 */
package com.quadavia.im.ui.meet;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.meet.fragment.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeetVideoTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Past the click throttle, then a click. */
    private static void tap(View view) {
        // An idle of 700 ms on the main looper outlasts the 600 ms click throttle, so the click is
        // not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
    }

    private static RecyclerView feed(VideoListActivity videos) {
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        // Waits until the feed has laid out at least one row, so getChildAt(0) is not null.
        TestApp.await(() -> list.getChildCount() > 0);
        return list;
    }

    private String relation(String list) {
        // Reads only page one with up to 20 entries and returns the list as JSON text for contains
        // checks.
        return ((JSONObject) MeetUser.api(server, list, "pageIndex", "1", "pageSize", "20")).getJSONArray("list").toString();
    }

    @Test
    public void aMarriedUserSeesTheVideoWallAndOpensTheTappedVideo() {
        MainActivity main = MeetUser.login("13800020004");
        VideoFragment wall = MeetUser.child(MeetUser.meetTab(main), VideoFragment.class);
        RecyclerView grid = wall.getView().findViewById(R.id.recyclerView);
        TestApp.await(() -> grid.getChildCount() > 0);
        View row = grid.getChildAt(0);
        String caption = text(row, R.id.tv_info1);
        // A non-empty caption makes the later equality check against the feed meaningful.
        assertTrue(caption, caption.length() > 0);

        tap(row.findViewById(R.id.fl_1));
        // MeetUser.open waits for the Intent that main started and builds the feed from it,
        // keeping the controller so it can be torn down.
        ActivityController<VideoListActivity> videos = MeetUser.open(main, VideoListActivity.class);
        // The first row of the feed is expected to be the tapped video, with the same caption.
        assertEquals(caption, text(feed(videos.get()).getChildAt(0), R.id.tv_description));
        videos.pause().stop().destroy();
    }

    @Test
    public void aSingleUserLikesAndFollowsFromTheVideoFeedButNotHimself() {
        MainActivity main = MeetUser.login("13800020001");
        // For a single user, the video button on the main screen opens the feed directly.
        main.findViewById(R.id.rdo_video).performClick();
        ActivityController<VideoListActivity> videos = MeetUser.open(main, VideoListActivity.class);
        RecyclerView list = feed(videos.get());
        View row = list.getChildAt(0);
        assertEquals("王芳", text(row, R.id.tv_nickname));
        assertEquals("读书的午后", text(row, R.id.tv_description));
        // Baselines for the waits below; for example, 5 likes go to 4 after the first tap and back
        // to 5 after the second.
        int likes = Integer.parseInt(text(row, R.id.tv_like));
        int fans = Integer.parseInt(text(row, R.id.tv_follow));

        // He already likes and follows her (seed): the first taps take both back, the next give them again.
        tap(row.findViewById(R.id.tv_like));
        // The count changes only after the toggle has been applied, so the test waits instead of
        // asserting right away.
        TestApp.await(() -> text(row, R.id.tv_like).equals(String.valueOf(likes - 1)));
        tap(row.findViewById(R.id.tv_follow));
        TestApp.await(() -> text(row, R.id.tv_follow).equals(String.valueOf(fans - 1)));
        // After the like and the follow are taken back, her id is gone from both of the server's
        // lists.
        assertFalse(relation("myLikeUrl").contains("\"20002\""));
        assertFalse(relation("myFollowListUrl").contains("\"20002\""));
        tap(row.findViewById(R.id.tv_like));
        TestApp.await(() -> text(row, R.id.tv_like).equals(String.valueOf(likes)));
        tap(row.findViewById(R.id.tv_follow));
        TestApp.await(() -> text(row, R.id.tv_follow).equals(String.valueOf(fans)));
        // The second round of taps puts her id back into both lists.
        assertTrue(relation("myLikeUrl").contains("\"20002\""));
        assertTrue(relation("myFollowListUrl").contains("\"20002\""));

        videos.pause().stop().destroy();
    }

    @Test
    public void onHisOwnVideoEachButtonRefusesWithItsOwnWords() {
        MainActivity main = MeetUser.login("13800020001");
        // the list his profile's video tab (UserVideoFragment) hands to the feed
        String own = "[{\"userId\":\"20001\",\"nickname\":\"李明\",\"sex\":1,\"remark\":\"周末去爬山\","
                + "\"url\":\"" + server.getBaseUrl() + "/files/seed_20001_v1.mp4\",\"asset\":{}}]";
        // The extras mimic a single-person list: a flag, the JSON array of videos and the start
        // position 0.
        Intent intent = new Intent(main, VideoListActivity.class).putExtra("singlePersonModel", true)
                .putExtra("listStr", own).putExtra("position", 0);
        // Built directly from the Intent instead of through a tap, so no other screen is involved.
        ActivityController<VideoListActivity> videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup();
        View row = feed(videos.get()).getChildAt(0);
        assertEquals("李明", text(row, R.id.tv_nickname));
        tap(row.findViewById(R.id.tv_follow));
        // The toast is checked right after the tap with no wait, and each button has its own
        // refusal text.
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        tap(row.findViewById(R.id.tv_like));
        assertEquals("不能喜欢自己", ShadowToast.getTextOfLatestToast());
        // The refused follow leaves his own id out of the server's follow list.
        assertFalse(relation("myFollowListUrl").contains("\"20001\""));
        videos.pause().stop().destroy();
    }
}
