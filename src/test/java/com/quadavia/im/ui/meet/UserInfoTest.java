/*
 * Tests the profile screen on its own, against a stub server started for each test. Each test logs
 * in, then opens a profile through the helper, which waits until the shown id matches. The test
 * then taps the like or follow controls and checks both the screen's labels and the server's
 * relation lists. Taps go through a helper that first advances the main looper by 700 ms, so that
 * consecutive taps are not swallowed by the click throttle.
 */
package com.quadavia.im.ui.meet;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.contacts.MyLikeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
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
    private static void tap(Activity screen, int id) {
        // Advancing the paused main looper's clock by 700 ms puts each click past the throttle
        // window. Without this, a second tap soon after the first could be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        screen.findViewById(id).performClick();
    }

    private static UserInfoActivity profile(MainActivity main, String userId) {
        UserInfoActivity.start(main, userId);
        UserInfoActivity info = TestApp.next(main, UserInfoActivity.class);
        // Waiting for the id label to read the requested user id proves that the profile data has
        // loaded, not just that the activity exists.
        TestApp.await(() -> text(info, R.id.tv_userId).equals("真约号：" + userId));
        return info;
    }

    private String relation(String list) {
        // Reads only page 1 with up to 20 entries and returns the raw JSON text of its list.
        // Callers look for a quoted id such as "20003", so users past the 20th entry would not be
        // found.
        return ((JSONObject) MeetUser.api(server, list, "pageIndex", "1", "pageSize", "20")).getJSONArray("list").toString();
    }

    @Test
    public void aProfileShowsTheUserTheAvatarAndAlbumInTheBanner() {
        UserInfoActivity info = profile(MeetUser.login("13800020005"), "20002");
        assertEquals("王芳", text(info, R.id.tv_nickname));
        // The album loads after the profile. The indicator is polled until it shows the first of
        // three banner images.
        TestApp.await(() -> text(info, R.id.tv_banner_indicator).equals("1/3"));
        assertEquals("喜欢她", text(info, R.id.tv_like_count));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_like_count).getVisibility());
    }

    @Test
    public void aLikeMakesAMutualLikeAndTheLikeListsCountIt() {
        MainActivity main = MeetUser.login("13800020001");
        UserInfoActivity info = profile(main, "20003");
        assertEquals("喜欢她", text(info, R.id.tv_like_count));
        tap(info, R.id.tv_like_count);
        // The label changes only after the like round trip. The server's own list is then checked
        // for the liked id.
        TestApp.await(() -> text(info, R.id.tv_like_count).equals("已喜欢"));
        assertTrue(relation("myLikeUrl").contains("\"20003\""));

        // A tap on the label that already shows the liked state opens the like lists instead of
        // sending another like.
        tap(info, R.id.tv_like_count);
        MyLikeActivity likes = TestApp.next(info, MyLikeActivity.class);
        // Each tab's count is polled after its tab is clicked, because the counts in the labels
        // appear only once that tab's list has loaded.
        TestApp.await(() -> text(likes, R.id.rdo_my_like).equals("我喜欢(2)"));
        likes.findViewById(R.id.rdo_like_me).performClick();
        TestApp.await(() -> text(likes, R.id.rdo_like_me).equals("喜欢我(0)"));
        likes.findViewById(R.id.rdo_both_like).performClick();
        TestApp.await(() -> text(likes, R.id.rdo_both_like).equals("互相喜欢(2)"));
    }

    /** 李明 likes 王芳 back already; only 陈静 waits in 喜欢我, and liking her back makes her mutual. */
    @Test
    public void theLikeMeListHoldsOnlyThoseNotLikedBack() {
        UserInfoActivity info = profile(MeetUser.login("13800020001"), "20002");
        // The seeded data already has 20001 liking 20002. The label is awaited until the profile's
        // like state has loaded.
        TestApp.await(() -> text(info, R.id.tv_like_count).equals("已喜欢"));
        tap(info, R.id.tv_like_count);
        MyLikeActivity likes = TestApp.next(info, MyLikeActivity.class);
        // the first tab's list is in before the user switches tabs
        TestApp.await(() -> text(likes, R.id.rdo_both_like).equals("互相喜欢(1)") && text(likes, R.id.rdo_my_like).equals("我喜欢(1)"));
        likes.findViewById(R.id.rdo_like_me).performClick();
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView)
                likes.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Polls until the like-me tab holds exactly one entry and the first grid cell names the
        // expected user. The cell is built directly from the adapter.
        TestApp.await(() -> text(likes, R.id.rdo_like_me).equals("喜欢我(1)") && grid.getAdapter().getCount() == 1
                && text(grid.getAdapter().getView(0, null, grid), R.id.tv_nickname).equals("陈静"));
        // A fresh cell view is taken from the adapter so that its action button carries the
        // listener the adapter binds. The looper is then advanced past the throttle before the
        // click.
        View row = grid.getAdapter().getView(0, null, grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        row.findViewById(R.id.tv_action).performClick();
        TestApp.await(() -> text(likes, R.id.rdo_both_like).equals("互相喜欢(2)"));
        // Once liked back, the user moves out of the like-me count and into the mutual count,
        // which the server's mutual list must also show.
        assertEquals("喜欢我(0)", text(likes, R.id.rdo_like_me));
        assertTrue(relation("mutualLikeUrl").contains("\"20003\""));
    }

    @Test
    public void aMarriedUserFollowsAndUnfollowsFromTheProfile() {
        UserInfoActivity info = profile(MeetUser.login("13800020004"), "20001");
        tap(info, R.id.btn_follow);
        // The same button toggles following. The two toasts have different texts, which tells the
        // follow result apart from the unfollow result.
        TestApp.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(relation("myFollowListUrl").contains("\"20001\""));
        tap(info, R.id.btn_follow);
        TestApp.await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(relation("myFollowListUrl").contains("\"20001\""));
    }
}
