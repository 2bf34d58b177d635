/*
 * Covers a buyer's order list. Wallet purchases are made directly through the API, then the order
 * screen opens and its row actions are checked. One test cancels an order and gets a refund.
 * Another restarts the server with a changed seed so that no cancel is offered. The last rates an
 * attended order and then checks that the server refuses a second rating.
 */
package com.quadavia.im.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.ApiServer;

/**
 * My activity orders by status, cancel my sign-up and get a refund (only where the activity's refund rule allows),
 * rate an attended activity (10 characters or more).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesOrderTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 王芳 pays the 30 yuan ticket of activity 1 from her wallet. */
    private static void buyTicket() {
        buyTicket("1", "12");
    }

    /** 王芳 pays a ticket from her wallet. */
    private static void buyTicket(String partyId, String ticketId) {
        // The time is in whole seconds, and the same value goes out as the "time" parameter.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The secret joins, in this order, the md5 of the time, the user id, the access token and
        // the md5 of the pay password, then hashes the result. It reads the logged-in session, so
        // Session.login must come first.
        String secret = Md5Util.md5(Md5Util.md5(time) + AppContext.getSelf().getUserId()
                + AppContext.getLoginInfo().accessToken + Md5Util.md5("666666"));
        JSONObject paid = Session.call("partyBalancePayUrl", "partyId", partyId, "ticketId", ticketId, "realName", "王芳",
                "idNumber", "110101199501011220", "time", time, "secret", secret);
        // The whole response is the assertion message, so a refused payment shows the server's
        // reason.
        assertEquals(paid.toString(), 1, paid.getIntValue("resultCode"));
    }

    @Test
    public void aValidTicketIsCancelledAndRefundedFromTheOrderList() {
        Session.login("13800020002");
        buyTicket();
        ActivitiesOrderActivity orders = Robolectric.buildActivity(ActivitiesOrderActivity.class).setup().get();
        PullToRefreshListView list = orders.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() > 0);

        View row = Session.row(list, 0);
        assertEquals("周末徒步交友", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        TextView cancel = row.findViewById(R.id.tv_action_sec);
        assertEquals("取消报名", cancel.getText().toString());
        // Cancel opens a dialog asking for a reason, which is typed before confirming.
        cancel.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("临时有事");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.await(() -> "退票成功，付款金额已退回到您的钱包".equals(Session.shownMessage()));

        // The refund takes the wallet from 20 back to 50.
        assertEquals(50.0, Session.call("userInfoUrl").getJSONObject("data").getDoubleValue("balance"), 0.001);
        // The waiting-for-use tab is now empty, and the refunded tab holds the one order, which
        // the server lists with status -3.
        orders.findViewById(R.id.rdo_wait_use).performClick();
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 0);
        orders.findViewById(R.id.rdo_refunded).performClick();
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 1);
        assertEquals(-3, Session.call("activityOrderListUrl", "pageIndex", "1", "status", "-3")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void aTicketThatCannotBeRefundedOffersNoCancel() throws Exception {
        // The seed, with activity 1 allowing no refunds and activity 2 (in 3 days) refunding only until 5 days before.
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // The first activity refuses refunds. The second is three days away but refunds only up to
        // 5 days before, so neither order can be refunded.
        seed.getJSONArray("activities").getJSONObject(0).put("allowRefund", false);
        seed.getJSONArray("activities").getJSONObject(1).put("refundLimit", 5);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The server from the before-method is replaced, so the after-method stops this new one.
        server.stop();
        // The seed path is read from this property when the server starts. Clearing it in finally
        // keeps other tests on the default seed even if the start fails.
        System.setProperty("stub.server.seed", file.getPath());
        try {
            server = TestApp.startServer();
        } finally {
            System.clearProperty("stub.server.seed");
        }

        Session.login("13800020002");
        buyTicket("1", "12");
        buyTicket("2", "21");
        ActivitiesOrderActivity orders = Robolectric.buildActivity(ActivitiesOrderActivity.class).setup().get();
        PullToRefreshListView list = orders.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 2);
        // No row order is assumed. Each row must show one of the two main actions and keep the
        // cancel button invisible.
        for (int i = 0; i < 2; i++) {
            View row = Session.row(list, i);
            String action = ((TextView) row.findViewById(R.id.tv_action)).getText().toString();
            assertTrue(action, action.equals("电子门票") || action.equals("待审核"));
            assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_action_sec).getVisibility());
        }
    }

    @Test
    public void anAttendedOrderOffersARatingThatTheServerKeeps() {
        // This user already has an attended order in row 0.
        Session.login("13800020001");
        ActivitiesOrderActivity orders = Robolectric.buildActivity(ActivitiesOrderActivity.class).setup().get();
        PullToRefreshListView list = orders.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() > 0);
        View row = Session.row(list, 0);
        assertEquals("上月美食派对", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        TextView rate = row.findViewById(R.id.tv_action_sec);
        assertEquals("去评价", rate.getText().toString());
        rate.performClick();
        ActivitiesOrderRateActivity rating = TestApp.next(orders, ActivitiesOrderRateActivity.class);
        ((EditText) rating.findViewById(R.id.edt_comment)).setText(" 菜很好吃，大家友善 ");
        // Once trimmed, the padded comment is 9 characters, under the 10 required, so submit is
        // refused with a toast.
        rating.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入10字以上的评语或建议", ShadowToast.getTextOfLatestToast());
        // Running pending main-thread work first ensures nothing queued by the refused submit is
        // still waiting when the server is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // markStatus stays 0, so the refused submit reached no rating.
        assertEquals(0, Session.call("activityOrderListUrl", "pageIndex", "1").getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getIntValue("markStatus"));
        rating.findViewById(R.id.rdo_2).performClick();
        ((EditText) rating.findViewById(R.id.edt_comment)).setText("菜很好吃，大家都很友善，下次还来");
        // This comment is 16 characters, at least 10, so the rating is sent.
        rating.findViewById(R.id.btn_submit).performClick();
        TestApp.await(() -> "评价成功".equals(Session.shownMessage()));
        Session.confirm();
        // Confirming the success message finishes the rating screen.
        assertTrue(rating.isFinishing());

        // The order row updates to the rated label after the rating screen closes.
        TestApp.await(() -> "已评价".equals(((TextView) Session.row(list, 0).findViewById(R.id.tv_action_sec)).getText().toString()));
        // Sends a second rating for the same order id directly to the server. The server answers
        // with the already-rated message.
        JSONObject again = Session.call("activityOrderRateUrl", "orderId",
                String.valueOf(Session.call("activityOrderListUrl", "pageIndex", "1").getJSONObject("data").getJSONArray("list")
                        .getJSONObject(0).getIntValue("orderId")), "remark", "再评一次也应当被拒绝才对", "score", "3");
        assertEquals("你已经评价过了", again.getString("resultMsg"));
    }
}
