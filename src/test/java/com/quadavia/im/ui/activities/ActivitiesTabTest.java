/*
 * Exercises the Activities tab of the main screen through a full login. It covers the list and
 * banner, and the details page with its web page, share and contact actions. It also covers the
 * shared-activity and commission screens reached from the Mine popup, and the red dots for new
 * invitee tickets and unseen activities. The helpers space taps by 600 ms of looper time, open the
 * tab and wait for its three rows, and return the latest popup's content while it is showing. A
 * local API server is started before each test and stopped after it.
 */
package com.quadavia.im.ui.activities;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.redpacket.MyBalanceActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.ApiServer;

/**
 * From the Activities tab: browse with a banner, details, contact and share for commission,
 * the activities I shared and my commissions, the red dot for new invitee tickets and my orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTabTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user's tap, after the 600 ms in which the app drops a second click. */
    private static void click(View view) {
        // Advancing the main looper clock 600 ms lets each tap past the double-click guard. It
        // also runs any main-thread work still pending.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Logs the phone in, opens the main screen and taps the Activities tab; waits for its list. */
    private static MainActivity openTab(ApiServer server, String phone) {
        // Accounts.login returns the main screen for the logged-in phone.
        MainActivity main = Accounts.login(server, phone);
        click(main.findViewById(R.id.rb_tab_activities));
        PullToRefreshListView list = main.findViewById(R.id.pull_refresh_list);
        // The tab lists three activities for each account used here.
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 3);
        return main;
    }

    private static View popup() {
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null both when no popup was ever shown and when the latest one is dismissed.
        return shown == null || !shown.isShowing() ? null : shown.getContentView();
    }

    @Test
    public void theTabListsTheActivitiesWithBannersAndAnUnpaidOrderWaitsForPayment() {
        Session.login("13800020002");
        // 王芳 starts an Alipay payment for activity 1; the stand-in never pays it.
        assertEquals(1, Session.call("partyOrderPayUrl", "partyId", "1", "ticketId", "12", "realName", "王芳",
                "idNumber", "110101199501011220", "payType", "1").getIntValue("resultCode"));
        MainActivity main = openTab(server, "13800020002");

        // The first visit to the tab shows a tips dialog. Confirming it sets the share-tips
        // preference.
        Dialog tips = ShadowDialog.getLatestDialog();
        click(tips.findViewById(R.id.btn_confirm));
        assertTrue(PreferenceUtil.getBoolean(main, Constants.KEY_ACTIVITIES_SHARE_TIPS));

        PullToRefreshListView list = main.findViewById(R.id.pull_refresh_list);
        // Row 0 is open for sign-up, row 1 holds the unpaid order at its lowest price of 30.00,
        // and row 2 has ended.
        assertEquals("单身读书会", text(Session.row(list, 0), R.id.tv_name));
        assertEquals("马上报名", text(Session.row(list, 0), R.id.tv_action));
        View unpaid = Session.row(list, 1);
        assertEquals("周末徒步交友", text(unpaid, R.id.tv_name));
        assertEquals("¥30.00元起", text(unpaid, R.id.tv_state));
        assertEquals("等待支付", text(unpaid, R.id.tv_action));
        assertEquals("已经结束", text(Session.row(list, 2), R.id.tv_action));
        // Tapping "waiting for payment" reopens the apply screen for activity 1.
        click(unpaid.findViewById(R.id.tv_action));
        assertEquals(1, TestApp.next(main, ActivitiesApplyActivity.class).getIntent().getIntExtra("id", 0));

        // The banner's first child is its ViewPager. The test waits for two pages and a laid-out
        // page view before tapping.
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        TestApp.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2 && pages.getChildCount() > 0);
        // Tapping the first banner page opens the details of activity 1.
        click(pages.getChildAt(0));
        assertEquals(1, TestApp.next(main, ActivitiesDetailsActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void theDetailsShowThePageAndOfferChatWithTheOrganiserAndASharedLinkForCommission() {
        MainActivity main = openTab(server, "13800020002");
        // Starts the chat service so contact can reach a live chat. The finally block destroys it
        // even when an assertion fails.
        ServiceController<CoreService> chat = Robolectric.buildService(CoreService.class,
                CoreService.createIntent(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
        try {
            PullToRefreshListView list = main.findViewById(R.id.pull_refresh_list);
            click(Session.row(list, 1));
            ActivitiesDetailsActivity details = TestApp.next(main, ActivitiesDetailsActivity.class);
            WebView page = details.findViewById(R.id.webView);
            // The web view loads after the screen is set up, so the test waits for any URL before
            // comparing.
            TestApp.await(() -> shadowOf(page).getLastLoadedUrl() != null);
            String site = server.getBaseUrl() + "/statics/activities/index.html?id=1";
            assertEquals(site, shadowOf(page).getLastLoadedUrl());
            assertEquals("已报名12人", text(details.getWindow().getDecorView(), R.id.tv_applied_num));
            assertEquals("马上报名", text(details.getWindow().getDecorView(), R.id.btn_apply));

            TextView share = details.findViewById(R.id.tv_menu_right);
            assertEquals("转发赚钱", share.getText().toString());
            // The commission tip popup appears by itself on the details screen. Its text is the
            // string resource filled with 10.
            TestApp.await(() -> popup() != null);
            assertEquals(details.getString(R.string.activities_commission_tips, 10), text(popup(), R.id.tv_commission));
            click(share);
            // The one-element array lets the lambda keep the intent it polls for, because
            // getNextStartedActivity hands each intent out only once.
            Intent[] chooser = new Intent[1]; // sent once the poster is downloaded
            TestApp.await(() -> (chooser[0] = shadowOf(details).getNextStartedActivity()) != null);
            // The chooser carries the share intent in EXTRA_INTENT.
            Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("周末徒步交友", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            // The shared text ends with the page URL plus this user's invite code.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT)
                    .endsWith("\n" + site + "&inviteCode=ZY20002"));

            // Contact is tapped only after the connection state field reads 2 and the login
            // manager reports online.
            TestApp.await(() -> XmppState.connectionState == 2 && main.loginManager.isOnline());
            click(details.findViewById(R.id.ly_contact));
            ChatActivity talk = TestApp.next(main, ChatActivity.class);
            // The chat opens with the organiser's user id.
            assertEquals("20004", ((Friend) talk.getIntent().getSerializableExtra("friend")).getUserId());
        } finally {
            chat.destroy();
        }
    }

    @Test
    public void mySharedActivitiesListTheTicketsMyInviteesBoughtAndMyCommission() {
        MainActivity main = openTab(server, "13800020001");
        // Mine opens a popup with the shared-activities and my-orders entries.
        click(main.findViewById(R.id.ly_mine));
        click(popup().findViewById(R.id.ly_mine_shared));
        ActivitiesSharedListActivity shared = TestApp.next(main, ActivitiesSharedListActivity.class);
        PullToRefreshListView list = shared.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 1);
        View row = Session.row(list, 0);
        assertEquals("上月美食派对", text(row, R.id.tv_name));
        // One invitee bought a ticket, and the row's apply dot is visible.
        assertEquals("成功邀请：1人", text(row, R.id.tv_applied_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_dot_apply).getVisibility());
        // The completed tab label ends with its count, (1).
        assertTrue(text(shared.getWindow().getDecorView(), R.id.rdo_completed).endsWith("(1)"));

        click(row);
        ActivitiesSharedDetailActivity detail = TestApp.next(shared, ActivitiesSharedDetailActivity.class);
        TestApp.await(() -> text(detail.getWindow().getDecorView(), R.id.tv_activities_name).equals("主题：上月美食派对"));
        assertEquals("数量：1张（成功1张，取消0张）", text(detail.getWindow().getDecorView(), R.id.tv_count));
        // The commission is 10% of the 80.0 total: 80.0 × 0.10 = 7.6, shown in the row as 7.60.
        assertEquals("成功总额：80.0元，提成金额：7.6元", text(detail.getWindow().getDecorView(), R.id.tv_amount));
        PullToRefreshListView tickets = detail.findViewById(R.id.pull_refresh_list);
        assertEquals("邀请人：陈*", text(Session.row(tickets, 0), R.id.tv_activities_user_name));
        assertEquals("提成：10% = 7.60元", text(Session.row(tickets, 0), R.id.tv_activities_royalty_rate));
        click(detail.findViewById(R.id.btn_view_wallet));
        TestApp.next(detail, MyBalanceActivity.class);
    }

    @Test
    public void theMineDotShowsNewInviteeTicketsUntilMySharedListIsOpenedAndMyValidTickets() {
        MainActivity main = openTab(server, "13800020001");
        View dot = main.findViewById(R.id.iv_dot_mine);
        // The dot depends on a server count that arrives asynchronously, so it is awaited.
        TestApp.await(() -> dot.getVisibility() == View.VISIBLE);

        click(main.findViewById(R.id.ly_mine));
        click(popup().findViewById(R.id.ly_mine_shared));
        // The shared list is run through setup, pause, stop and destroy from the intent the popup
        // started. Switching tabs away and back then makes the main screen check the dot again.
        Robolectric.buildActivity(ActivitiesSharedListActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        main.selectTab(R.id.rb_tab_me);
        main.selectTab(R.id.rb_tab_activities);
        TestApp.await(() -> dot.getVisibility() == View.INVISIBLE);
        // The last-seen time is stored per user id. Asking the server for new tickets since that
        // time returns 0.
        long seen = PreferenceUtil.getLong(main, Constants.KEY_LAST_TIME_PREFIX + AppContext.getSelf().getUserId(), 0L);
        assertEquals(0, Session.call("orderListNewCountUrl", "lastTime", String.valueOf(seen)).getJSONObject("data").getIntValue("count"));

        // 李明 buys a ticket from his wallet: on the next start the dot shows it, in My orders too.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Uses the same secret scheme as the other wallet payments, with this user's id written
        // out.
        String secret = Md5Util.md5(Md5Util.md5(time) + "20001" + AppContext.getLoginInfo().accessToken + Md5Util.md5("666666"));
        assertEquals(1, Session.call("partyBalancePayUrl", "partyId", "1", "ticketId", "11", "realName", "李明",
                "idNumber", "110101199205011239", "time", time, "secret", secret).getIntValue("resultCode"));
        // A fresh login builds a new main screen, whose dot shows the newly bought ticket.
        MainActivity again = openTab(server, "13800020001");
        TestApp.await(() -> again.findViewById(R.id.iv_dot_mine).getVisibility() == View.VISIBLE);
        click(again.findViewById(R.id.ly_mine));
        click(popup().findViewById(R.id.ly_mine_order));
        ActivitiesOrderActivity orders = TestApp.next(again, ActivitiesOrderActivity.class);
        // The order screen shows its own dot for the new ticket.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.iv_dot).getVisibility());
    }

    @Test
    public void theActivitiesTabHasADotUntilEachNewActivityIsOpened() {
        MainActivity main = openTab(server, "13800020003");
        RadioButton tab = main.findViewById(R.id.rb_tab_activities);
        // Index 2 of the compound drawables is the right-hand drawable, where the tab's dot
        // appears.
        TestApp.await(() -> tab.getCompoundDrawables()[2] != null);

        // Both open activities (the first two rows) are opened once.
        PullToRefreshListView list = main.findViewById(R.id.pull_refresh_list);
        for (int row = 0; row < 2; row++) {
            click(Session.row(list, row));
            ActivitiesDetailsActivity details = TestApp.next(main, ActivitiesDetailsActivity.class);
            int id = details.getIntent().getIntExtra("id", 0);
            // Each details screen stores a viewed flag keyed by its activity id, and the test
            // waits for it before opening the next row.
            TestApp.await(() -> PreferenceUtil.getBoolean(main, Constants.KEY_ACTIVITY_VIEWED + id, false));
        }
        // A newly built main screen checks again. With both activities viewed, the right-hand
        // drawable is gone.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton again = back.findViewById(R.id.rb_tab_activities);
        TestApp.await(() -> again.getCompoundDrawables()[2] == null);
    }
}
