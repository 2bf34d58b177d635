/*
 * Drives the coin screens end to end under Robolectric against a local ApiServer, acting only
 * through views and then checking both the screen and the server. login walks the splash, login
 * and data-download screens into the Me tab. click and tap let virtual time pass before each
 * press, and TestApp.next picks up the screen a press started. stored and MeSupport.stored call
 * the server's endpoints directly, so a screen that merely shows the right number does not pass a
 * test. Each phone number is a seeded account whose balances and pay-password state the assertions
 * depend on.
 */
package com.quadavia.im.ui.me.coin;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.WebShareBean;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.groupchat.SelectContactsActivity;
import com.quadavia.im.ui.me.redpacket.ChangePayPasswordActivity;
import com.quadavia.im.ui.me.redpacket.MyBalanceActivity;
import com.quadavia.im.ui.meet.StickActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.tool.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stub.server.ApiServer;

/** The coin jobs, from the Me tab of a user logged in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {
    /**
     * Replaced before every test by startServer and stopped after it; stored, the URL reads and
     * the usage-page check all go to this instance.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the login screen and opens the Me tab. */
    private MainActivity login(String phone) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs ten seconds of virtual time on the main looper, so work the splash posts has run
        // and the login screen has started before TestApp.next looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LoginHistoryActivity login = TestApp.next(splash, LoginHistoryActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The login press leads through the data-download screen before the main screen, so both
        // hops are followed in that order.
        MainActivity main = TestApp.next(TestApp.next(login, DataDownloadActivity.class), MainActivity.class);
        main.selectTab(R.id.rb_tab_me);
        return main;
    }

    /** Clicks a view as the user does (past the double-click guard) and starts the screen it opens. */
    private static <T extends Activity> T click(Activity from, int id, Class<T> screen) {
        tap(from, id);
        return TestApp.next(from, screen);
    }

    private static void tap(Activity activity, int id) {
        // Two seconds of idle time before each press keep it out of the double-click window of the
        // previous press; back-to-back presses would otherwise risk being swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    private MyZYCoinActivity openCoins(String phone) {
        MyZYCoinActivity coins = click(login(phone), R.id.ll_currency, MyZYCoinActivity.class);
        // Waiting for a "." waits for a formatted amount such as 200.00, so no test acts on the
        // coin screen before its balance has loaded.
        TestApp.await(() -> text(coins, R.id.tv_my_currency).contains("."));
        return coins;
    }

    /** The user's coins and wallet money as the server keeps them. */
    private JSONObject stored(String token) throws Exception {
        // Reads the balance endpoint over HTTP with the session token, bypassing the app, and
        // returns the "data" object whose coinBalance and balance fields the tests compare.
        try (InputStream in = new URL(server.getBaseUrl() + "/api/balanceUrl?access_token=" + token).openStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns at least one byte or -1 at end of stream for a non-empty buffer, so the
        // loop ends only when the stream is exhausted.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String token() {
        // The token of whichever account the current test logged in, so server reads match that
        // account.
        return AppContext.getSession().accessToken;
    }

    /** Picks a recharge option as the user taps it. */
    private static void pick(ZYCoinRechargeActivity recharge, int position) {
        RecyclerView options = recharge.findViewById(R.id.recyclerView);
        TestApp.await(() -> options.getAdapter() != null);
        // A RecyclerView that has never been measured and laid out has no child views, and
        // findViewHolderForAdapterPosition would return null; a 480 by 800 pass creates the rows.
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void typePayPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The pay-password dialog must already be open; only its field is filled and no button is
        // pressed, so the screen reacts to the entered text itself.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt_pay_password)).setText(password);
    }

    @Test
    public void myCoinsAndMyWalletShowWhatTheServerKeeps() {
        MainActivity main = login("13800020001");
        MyZYCoinActivity coins = click(main, R.id.ll_currency, MyZYCoinActivity.class);
        // 200.00 coins and ￥300.00 in the wallet are the amounts this account starts with; the
        // later tests on 13800020001 trace from these numbers.
        TestApp.await(() -> text(coins, R.id.tv_my_currency).equals("200.00"));
        // The button reads "change pay password", meaning this account already has one, unlike the
        // account in anUnverifiedUser.
        assertEquals("修改支付密码", text(coins, R.id.btn_pay_pw_modify));

        MyBalanceActivity wallet = click(main, R.id.my_monry, MyBalanceActivity.class);
        TestApp.await(() -> text(wallet, R.id.tv_balance).equals("￥300.00"));
    }

    @Test
    public void aRechargeThroughWeChatOrAlipayStaysUnpaidAndTheWalletPays() throws Exception {
        ZYCoinRechargeActivity recharge = click(openCoins("13800020001"), R.id.btn_recharge, ZYCoinRechargeActivity.class);
        // The option at position 2 costs 100 yuan, as the total line confirms.
        pick(recharge, 2);
        assertEquals("总计：￥100元", text(recharge, R.id.tv_recharge_amount));

        tap(recharge, R.id.rdo_wx);
        tap(recharge, R.id.btn_next);
        // Choosing WeChat here only shows the tip_no_wechat toast and starts no payment.
        assertEquals(recharge.getString(R.string.tip_no_wechat), ShadowToast.getTextOfLatestToast());
        tap(recharge, R.id.rdo_alias);
        tap(recharge, R.id.btn_next);
        // Alipay ends with a cancel toast, yet the server keeps a coin order of 100 with payType 1
        // and status 0, while coins stay at 200 and money at 300.
        TestApp.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        java.util.Map<String, JSONObject> orders = com.quadavia.im.ui.me.MeSupport.stored(server, "payments");
        // Picks the coin order from all stored payments by its "kind"; get throws if there is
        // none.
        JSONObject order = orders.values().stream().filter(p -> "coin".equals(p.getString("kind"))).findFirst().get();
        assertEquals(100.0, order.getDoubleValue("amount"), 0.001);
        assertEquals(1, order.getIntValue("payType"));
        assertEquals(0, order.getIntValue("status"));
        assertEquals(200, stored(token()).getIntValue("coinBalance"));
        assertEquals(300.0, stored(token()).getDoubleValue("balance"), 0.001);

        tap(recharge, R.id.rdo_balance);
        tap(recharge, R.id.btn_next);
        // Paying from the wallet with the right password moves 100 yuan: coins go from 200 to 300,
        // money from 300 to 200, and the app's own user object also reads 300 coins.
        typePayPassword("666666");
        TestApp.await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300, stored(token()).getIntValue("coinBalance"));
        assertEquals(200.0, stored(token()).getDoubleValue("balance"), 0.001);
        assertEquals(300, AppContext.getSelf().getZyCoin(), 0.001);
    }

    @Test
    public void aWalletRechargeNeedsEnoughMoneyAndTheRightPayPassword() throws Exception {
        ZYCoinRechargeActivity recharge = click(openCoins("13800020002"), R.id.btn_recharge, ZYCoinRechargeActivity.class);
        pick(recharge, 2);
        tap(recharge, R.id.rdo_balance);
        tap(recharge, R.id.btn_next);
        // The 100-yuan option is more than this account's wallet holds, so the screen refuses with
        // a toast before asking for a password.
        assertEquals("充值金额不能大于零钱余额", ShadowToast.getTextOfLatestToast());

        // The cheapest option, at position 0, gets as far as the password dialog; the next button
        // is pressed again without choosing the wallet a second time.
        pick(recharge, 0);
        tap(recharge, R.id.btn_next);
        typePayPassword("123456");
        // Waits until the latest dialog no longer holds the password field after the wrong
        // password 123456; the server balances read next are 80 coins and 50.0 money.
        TestApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edt_pay_password) == null);
        assertEquals(80, stored(token()).getIntValue("coinBalance"));
        assertEquals(50.0, stored(token()).getDoubleValue("balance"), 0.001);
    }

    @Test
    public void theMonthlyStatementListsThisMonthsCoinsInAndOut() throws Exception {
        MyZYCoinActivity coins = openCoins("13800020001");
        // Calls the promotion endpoint directly with this user's token, so the statement has one
        // spending entry to list.
        try (InputStream in = new URL(server.getBaseUrl() + "/api/coinTopsSubmitUrl?coin=5&days=2&access_token=" + token()).openStream()) {
            readAll(in); // a promotion of 2 days at 5 coins: 10 coins out this month
        }
        ZYCoinDetailsActivity details = click(coins, R.id.tv_menu_right, ZYCoinDetailsActivity.class);
        RecyclerView list = details.findViewById(R.id.recyclerView);
        TestApp.await(() -> list.getAdapter() != null);
        // Exactly one statement row, for the promotion, with income at +0.00 because nothing came
        // in.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("-10.00", text(details, R.id.tv_expense));
        assertEquals("+0.00", text(details, R.id.tv_income));
    }

    @Test
    public void coinsGoToAFriendPickedFromTheContacts() throws Exception {
        MainActivity main = login("13800020001");
        // User 20002's profile is opened first; the contact picker below then lists exactly one
        // friend.
        UserInfoActivity.start(main, "20002");
        TestApp.next(main, UserInfoActivity.class);
        main.selectTab(R.id.rb_tab_me);
        MyZYCoinActivity coins = click(main, R.id.ll_currency, MyZYCoinActivity.class);
        TestApp.await(() -> text(coins, R.id.tv_my_currency).equals("200.00"));

        SelectContactsActivity pick = click(coins, R.id.btn_present, SelectContactsActivity.class);
        ListView friends = pick.findViewById(R.id.list_view);
        assertEquals(1, friends.getAdapter().getCount());
        // performItemClick on the row view ticks the only friend, then the title-bar button
        // confirms the choice.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        ZYCoinPresentActivity present = click(pick, R.id.tv_title_right, ZYCoinPresentActivity.class);
        assertEquals("给好友“王芳”赠送约币", text(present, R.id.tv_action));
        ((EditText) present.findViewById(R.id.edt_amount)).setText("15");
        tap(present, R.id.btn_confirm);
        // Giving 15 of 200 coins leaves 185 on the server, and the result screen names the friend
        // and the amount 15.
        typePayPassword("666666");
        ZYCoinResultActivity result = TestApp.next(present, ZYCoinResultActivity.class);
        assertEquals("成功给“王芳”转赠约币：15", text(result, R.id.tv_result_action));
        assertEquals(185, stored(token()).getIntValue("coinBalance"));
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyAndSetsAPayPasswordFirst() throws Exception {
        MyZYCoinActivity coins = openCoins("13800020003");
        tap(coins, R.id.btn_present);
        // For this account the present button starts no screen; a dialog is shown instead.
        assertNull(shadowOf(coins).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());

        assertEquals("设置支付密码", text(coins, R.id.btn_pay_pw_modify));
        ChangePayPasswordActivity change = click(coins, R.id.btn_pay_pw_modify, ChangePayPasswordActivity.class);
        // With no pay password set, the change screen hides the old-password row, so only the new
        // password and its confirmation are entered.
        assertFalse(change.findViewById(R.id.ly_old_password).isShown());
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("135790");
        ((EditText) change.findViewById(R.id.edt_confirm_password)).setText("135790");
        tap(change, R.id.btn_confirm);
        TestApp.await(change::isFinishing);
        // The coin screen is paused and resumed by hand, as when returning to it, before its
        // button label is checked again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(coins);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(coins);
        assertEquals("修改支付密码", text(coins, R.id.btn_pay_pw_modify));
    }

    @Test
    public void theCoinUsagePageOpens() throws Exception {
        MyZYCoinActivity coins = openCoins("13800020001");
        WebViewActivity page = click(coins, R.id.btn_currency_explain, WebViewActivity.class);
        // The page gets its title and address through a WebShareBean under "data"; the address is
        // the test server's coin-usage endpoint, which serves a page containing "<html".
        WebShareBean shown = (WebShareBean) page.getIntent().getSerializableExtra("data");
        assertEquals("约币用途", shown.getTitle());
        assertEquals(server.getBaseUrl() + "/api/coinUsageUrl", shown.getUrl());
        try (InputStream in = new URL(shown.getUrl()).openStream()) {
            assertTrue(new String(readAll(in), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    @Test
    public void coinsBuyATopPlaceAndTooFewAreRefused() throws Exception {
        MainActivity main = login("13800020001");
        // The promotion screen is reached from the Meet tab through the nearby screen, not from
        // the coin screen.
        main.selectTab(R.id.rb_tab_meet);
        com.quadavia.im.ui.meet.NearbyClassifyActivity nearby =
                click(main, R.id.tv_nearby, com.quadavia.im.ui.meet.NearbyClassifyActivity.class);
        StickActivity stick = click(nearby, R.id.tv_stick, StickActivity.class);
        // The info line reporting zero current members shows that the promotion screen has loaded.
        TestApp.await(() -> text(stick, R.id.tv_stick_info).startsWith("目前已有0个会员"));

        ((EditText) stick.findViewById(R.id.edt_stick_price)).setText("100");
        ((EditText) stick.findViewById(R.id.edt_stick_days)).setText("3");
        // 100 coins a day for 3 days is 300, more than the 200 held, so only the "not enough
        // coins" toast appears.
        tap(stick, R.id.btn_confirm);
        TestApp.await(() -> "约币不足".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) stick.findViewById(R.id.edt_stick_price)).setText("10");
        // 10 coins for 3 days is 30, leaving 200 - 30 = 170 on the server and making the success
        // panel visible.
        tap(stick, R.id.btn_confirm);
        TestApp.await(() -> stick.findViewById(R.id.ly_stick_success).getVisibility() == android.view.View.VISIBLE);
        assertEquals(170, stored(token()).getIntValue("coinBalance"));
    }
}
