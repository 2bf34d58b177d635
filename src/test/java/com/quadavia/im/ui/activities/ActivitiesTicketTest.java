package com.quadavia.im.ui.activities;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyResultActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** J70 my e-ticket with its QR code, J74 the organiser checks the ticket in, J75 the check-in result. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTicketTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 王芳 pays the 30 yuan ticket of activity 1 from her wallet; the order id. */
    private static int buyTicket() {
        Session.login("13800020002");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String secret = Md5Util.md5(Md5Util.md5(time) + AppContext.getSelf().getUserId()
                + AppContext.getLoginInfo().accessToken + Md5Util.md5("666666"));
        assertEquals(1, Session.call("partyBalancePayUrl", "partyId", "1", "ticketId", "12", "realName", "王芳",
                "idNumber", "110101199501011220", "time", time, "secret", secret).getIntValue("resultCode"));
        return Session.call("activityOrderListUrl", "pageIndex", "1", "status", "1").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getIntValue("orderId");
    }

    @Test
    public void theBuyerSeesHerETicketWithItsCode() {
        int orderId = buyTicket();
        ActivitiesTicketDetailActivity ticket = Robolectric.buildActivity(ActivitiesTicketDetailActivity.class,
                new Intent().putExtra("id", orderId)).setup().get();
        TestApp.await(() -> text(ticket, R.id.tv_activities_name).length() > 0);
        assertEquals("周末徒步交友", text(ticket, R.id.tv_activities_name));
        assertTrue(text(ticket, R.id.tv_ticket_type), text(ticket, R.id.tv_ticket_type).endsWith("女士票 30.00元"));
        assertEquals("王芳", text(ticket, R.id.tv_owner_name));
        assertEquals("北京市海淀区香山公园东门", text(ticket, R.id.tv_activities_location));
        assertNotNull(((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.iv_code)).getDrawable()).getBitmap());
    }

    @Test
    public void theOrganiserChecksTheTicketInOnceOnly() {
        int orderId = buyTicket();
        Session.login("13800020004");
        JSONObject detail = Session.call("activityOrderDetailUrl", "orderId", String.valueOf(orderId)).getJSONObject("data");
        Intent scanned = new Intent();
        scanned.putExtra("data", detail.toJavaObject(com.quadavia.im.bean.meet.activities.ActivityOrderDetail.class));

        ActivitiesTicketVerifyActivity verify = Robolectric.buildActivity(ActivitiesTicketVerifyActivity.class, scanned).setup().get();
        assertEquals("王芳", text(verify, R.id.edt_real_name));
        verify.findViewById(R.id.btn_verify).performClick();
        ActivitiesTicketVerifyResultActivity result = TestApp.next(verify, ActivitiesTicketVerifyResultActivity.class);
        assertEquals("签到成功", text(result, R.id.tv_verify_result));
        assertEquals(1, Session.call("activityOrderDetailUrl", "orderId", String.valueOf(orderId)).getJSONObject("data")
                .getIntValue("status"));
        assertEquals(1, Session.call("activityOrderListUrl", "pageIndex", "1", "partyId", "1", "checkInStatus", "1")
                .getJSONObject("data").getJSONArray("list").size());

        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // a later scan, not a double tap
        ActivitiesTicketVerifyActivity again = Robolectric.buildActivity(ActivitiesTicketVerifyActivity.class, scanned).setup().get();
        again.findViewById(R.id.btn_verify).performClick();
        ActivitiesTicketVerifyResultActivity refused = TestApp.next(again, ActivitiesTicketVerifyResultActivity.class);
        assertEquals("该门票已签到（王芳）", text(refused, R.id.tv_verify_result));
    }

    @Test
    public void theTicketOfAnEndedActivityIsNotCheckedIn() {
        Session.login("13800020004");
        JSONObject expired = Session.call("activityOrderListUrl", "pageIndex", "1", "partyId", "3", "status", "14")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        String orderId = expired.getString("orderId");
        Intent scanned = new Intent().putExtra("data", Session.call("activityOrderDetailUrl", "orderId", orderId)
                .getJSONObject("data").toJavaObject(com.quadavia.im.bean.meet.activities.ActivityOrderDetail.class));

        ActivitiesTicketVerifyActivity verify = Robolectric.buildActivity(ActivitiesTicketVerifyActivity.class, scanned).setup().get();
        assertEquals("陈静", text(verify, R.id.edt_real_name));
        verify.findViewById(R.id.btn_verify).performClick();
        ActivitiesTicketVerifyResultActivity result = TestApp.next(verify, ActivitiesTicketVerifyResultActivity.class);
        assertEquals("该门票无效", text(result, R.id.tv_verify_result));
        assertEquals(14, Session.call("activityOrderDetailUrl", "orderId", orderId).getJSONObject("data").getIntValue("status"));
        assertEquals(0, Session.call("activityOrderListUrl", "pageIndex", "1", "partyId", "3", "checkInStatus", "1")
                .getJSONObject("data").getJSONArray("list").stream().filter(o -> ((JSONObject) o).getIntValue("userId") == 20003).count());
    }
}
