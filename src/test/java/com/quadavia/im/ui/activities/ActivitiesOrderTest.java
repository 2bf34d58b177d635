package com.quadavia.im.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import stub.server.ApiServer;

/** J67 my activity orders by status, J68 cancel my sign-up and get a refund, J69 rate an attended activity. */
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
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String secret = Md5Util.md5(Md5Util.md5(time) + AppContext.getSelf().getUserId()
                + AppContext.getLoginInfo().accessToken + Md5Util.md5("666666"));
        JSONObject paid = Session.call("partyBalancePayUrl", "partyId", "1", "ticketId", "12", "realName", "王芳",
                "idNumber", "110101199501011220", "time", time, "secret", secret);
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
        cancel.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("临时有事");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.await(() -> "退票成功，付款金额已退回到您的钱包".equals(Session.shownMessage()));

        assertEquals(50.0, Session.call("userInfoUrl").getJSONObject("data").getDoubleValue("balance"), 0.001);
        orders.findViewById(R.id.rdo_wait_use).performClick();
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 0);
        orders.findViewById(R.id.rdo_refunded).performClick();
        TestApp.await(() -> list.getRefreshableView().getAdapter().getCount() == 1);
        assertEquals(-3, Session.call("activityOrderListUrl", "pageIndex", "1", "status", "-3")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void anAttendedOrderOffersARatingThatTheServerKeeps() {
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
        ((EditText) rating.findViewById(R.id.edt_comment)).setText("太短了");
        rating.findViewById(R.id.btn_submit).performClick();
        rating.findViewById(R.id.rdo_2).performClick();
        ((EditText) rating.findViewById(R.id.edt_comment)).setText("菜很好吃，大家都很友善，下次还来");
        rating.findViewById(R.id.btn_submit).performClick();
        TestApp.await(() -> "评价成功".equals(Session.shownMessage()));
        Session.confirm();
        assertTrue(rating.isFinishing());

        TestApp.await(() -> "已评价".equals(((TextView) Session.row(list, 0).findViewById(R.id.tv_action_sec)).getText().toString()));
        JSONObject again = Session.call("activityOrderRateUrl", "orderId",
                String.valueOf(Session.call("activityOrderListUrl", "pageIndex", "1").getJSONObject("data").getJSONArray("list")
                        .getJSONObject(0).getIntValue("orderId")), "remark", "再评一次也应当被拒绝才对", "score", "3");
        assertEquals("你已经评价过了", again.getString("resultMsg"));
    }
}
