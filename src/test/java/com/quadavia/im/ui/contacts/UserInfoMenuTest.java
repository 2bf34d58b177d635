/*
 * Drives the profile screens of other seeded users as user 20001, who is signed in through the
 * login screen before each test without starting the chat service. Helpers open a profile and wait
 * for it to load, open the title bar's popup menu and tap an item, and read the latest toast. The
 * tests then compare what the screens show with the friend rows the app writes through FriendDao.
 * The blacklist test reaches the contacts tab through the same SignIn session, and the last test
 * changes the stub server directly before reopening the profile.
 */
package com.quadavia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.meet.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

/** The profile screen's menu without chat: remark, report, blacklist, my blacklist, sync. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoMenuTest {
    private ApiServer server;
    private SignIn user;
    private MainActivity main;

    @Before
    public void start() {
        server = TestApp.startServer();
        user = SignIn.as("13800020001");
        main = user.main;
    }

    /**
     * Only the server is stopped: no test here calls chat() on the session, so there is no service
     * to destroy.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each call starts a new UserInfoActivity; a non-empty user id field is taken as the sign that
     * the profile has loaded.
     */
    public static UserInfoActivity profile(MainActivity from, String userId) {
        UserInfoActivity.start(from, userId);
        UserInfoActivity screen = TestApp.next(from, UserInfoActivity.class);
        TestApp.await(() -> ((TextView) screen.findViewById(R.id.tv_userId)).getText().length() > 0);
        return screen;
    }

    /** Opens the title bar's menu and taps one of its items. */
    static void menu(UserInfoActivity screen, int item) {
        SignIn.tap(screen.findViewById(R.id.iv_menu_right));
        // The latest popup window is the menu that the tap just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SignIn.tap(menu.getContentView().findViewById(item));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFriendsProfileSyncsTheFriendAndTakesARemarkAndAReport() {
        UserInfoActivity wang = profile(main, "20002");
        // The local friend row is written only after the profile loads, so it is awaited; for
        // 20002 the test then expects status 2.
        TestApp.await(() -> FriendDao.getInstance().getFriend("20001", "20002") != null);
        assertEquals(2, FriendDao.getInstance().getFriend("20001", "20002").getStatus());

        menu(wang, R.id.tv_remark);
        SignIn.confirm("芳芳");
        TextView remark = wang.findViewById(R.id.tv_remark_name);
        TestApp.await(() -> remark.getVisibility() == View.VISIBLE);
        assertEquals("(备注：芳芳)", remark.getText().toString());
        assertEquals("芳芳", FriendDao.getInstance().getFriend("20001", "20002").getRemarkName());
        UserInfoActivity again = profile(main, "20002");
        // A second, new profile screen shows the remark too, so it is read back from stored data
        // and not only kept in the first screen's views.
        assertEquals("(备注：芳芳)", ((TextView) again.findViewById(R.id.tv_remark_name)).getText().toString());

        menu(again, R.id.tv_report);
        ListView reasons = SignIn.dialog().findViewById(R.id.lv_items);
        // Picks the first reason in the report dialog's list.
        reasons.performItemClick(null, 0, 0);
        TestApp.await(() -> again.getString(R.string.report_success).equals(toast()));
    }

    @Test
    public void aBlacklistedUserShowsInMyBlacklistUntilRemoved() {
        UserInfoActivity chen = profile(main, "20003");
        menu(chen, R.id.tv_black);
        // A null input leaves the dialog's field untouched and only confirms it.
        SignIn.confirm(null);
        TestApp.await(() -> "加入黑名单成功".equals(toast()));
        Friend black = FriendDao.getInstance().getBlacklist("20001").get(0);
        assertEquals("20003", black.getUserId());

        BlackActivity list = user.fromContacts(R.id.tv_black_list, BlackActivity.class);
        ListView rows = list.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> rows.getAdapter().getCount() == 1);

        // The same button on the earlier profile screen now removes the user from the blacklist,
        // again behind a confirm dialog.
        SignIn.tap(chen.findViewById(R.id.btn_add_friends));
        SignIn.confirm(null);
        TestApp.await(() -> "移除黑名单成功".equals(toast()));
        assertTrue(FriendDao.getInstance().getBlacklist("20001").isEmpty());
        // The blacklist screen opened earlier is not reopened: its list must empty on its own and
        // show the empty view.
        TestApp.await(() -> rows.getAdapter().getCount() == 0
                && list.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        // After removal no friend row is left for 20003.
        assertNull(FriendDao.getInstance().getFriend("20001", "20003"));
    }

    /** 王芳 is blacklisted from another phone: her next profile visit blacklists her here too. */
    @Test
    public void aFriendBlacklistedElsewhereIsBlacklistedAtTheNextVisit() {
        profile(main, "20002");
        TestApp.await(() -> FriendDao.getInstance().getFriend("20001", "20002") != null);
        // The call goes straight to the stub server with the app's own access token, so the app is
        // not told about the change; a resultCode of 1 is required before going on.
        assertEquals(1, MeSupport.call(server, "addBlacklistUrl", "toUserId", "20002",
                "access_token", AppContext.getSession().accessToken).getIntValue("resultCode"));
        // Only this second visit can bring the change into the app, which must then store status
        // -1 for the friend.
        profile(main, "20002");
        TestApp.await(() -> FriendDao.getInstance().getFriend("20001", "20002").getStatus() == -1);
    }
}
