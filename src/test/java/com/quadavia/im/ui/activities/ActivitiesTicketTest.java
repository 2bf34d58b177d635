/*
 * Checks the e-ticket and the organiser's check-in. A wallet purchase through the API yields an
 * order id, the ticket screen shows its details and a QR image, and the organiser's scanner reads
 * that image to reach the verify screen and its result. Native graphics mode gives real bitmaps,
 * which the scan helper takes as input. A second scan of the same code shows who checked in, and
 * an ended activity's ticket, built by ticketCode, scans as expired.
 */
package com.quadavia.im.ui.activities;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.king.zxing.util.CodeUtils;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyResultActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.date.DateTest;
import com.quadavia.im.ui.other.QRcodeActivity;
import com.quadavia.im.ui.other.ZXingScanActivityTest;
import com.quadavia.im.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.ApiServer;

/** My e-ticket with its QR code, the organiser scans it and checks the ticket in, the check-in result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // Logs the buyer in first, because the secret needs the session's user id and token.
        Session.login("13800020002");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String secret = Md5Util.md5(Md5Util.md5(time) + AppContext.getSelf().getUserId()
                + AppContext.getLoginInfo().accessToken + Md5Util.md5("666666"));
        assertEquals(1, Session.call("partyBalancePayUrl", "partyId", "1", "ticketId", "12", "realName", "王芳",
                "idNumber", "110101199501011220", "time", time, "secret", secret).getIntValue("resultCode"));
        // The first valid order is taken as the one just paid, and its id is returned.
        return Session.call("activityOrderListUrl", "pageIndex", "1", "status", "1").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getIntValue("orderId");
    }

    @Test
    public void theBuyerSeesHerETicketWithItsCode() {
        int orderId = buyTicket();
        ActivitiesTicketDetailActivity ticket = Robolectric.buildActivity(ActivitiesTicketDetailActivity.class,
                new Intent().putExtra("id", orderId)).setup().get();
        // Waiting for the name to fill covers the load of the order details.
        TestApp.await(() -> text(ticket, R.id.tv_activities_name).length() > 0);
        assertEquals("周末徒步交友", text(ticket, R.id.tv_activities_name));
        // The ticket type text ends with the ticket name and its price with two decimals.
        assertTrue(text(ticket, R.id.tv_ticket_type), text(ticket, R.id.tv_ticket_type).endsWith("女士票 30.00元"));
        assertEquals("王芳", text(ticket, R.id.tv_owner_name));
        assertEquals("北京市海淀区香山公园东门", text(ticket, R.id.tv_activities_location));
        // The code view must hold a bitmap drawable with a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.iv_code)).getDrawable()).getBitmap());
    }

    /** The code a ticket screen shows for the order (ActivitiesTicketDetailActivity). */
    static Bitmap ticketCode(int orderId) {
        // Builds the content from the configured QR prefix plus buildQrContent for "PartySignUp"
        // and the order id, drawn at size 400.
        return CodeUtils.createQRCode(AppContext.getConfig().qrCodeUrlPrefix
                + QRcodeActivity.buildQrContent("PartySignUp", String.valueOf(orderId)), 400, null);
    }

    @Test
    public void theOrganiserScansTheTicketAndChecksItInOnceOnly() throws Exception {
        int orderId = buyTicket();
        ActivitiesTicketDetailActivity ticket = Robolectric.buildActivity(ActivitiesTicketDetailActivity.class,
                new Intent().putExtra("id", orderId)).setup().get();
        // The QR image is set after loading, so the test waits for it before reading the bitmap.
        TestApp.await(() -> ((ImageView) ticket.findViewById(R.id.iv_code)).getDrawable() != null);
        Bitmap code = ((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.iv_code)).getDrawable()).getBitmap();

        // The organiser logs in through a fresh main screen, replacing the buyer's session.
        MainActivity main = Accounts.login(server, "13800020004");
        ZXingScanActivityTest.scan(main, code);
        ActivitiesTicketVerifyActivity verify = TestApp.next(main, ActivitiesTicketVerifyActivity.class);
        // The verify screen is filled with the buyer's real name from the scanned order.
        assertEquals("王芳", text(verify, R.id.edt_real_name));
        DateTest.click(verify.findViewById(R.id.btn_verify));
        ActivitiesTicketVerifyResultActivity result = TestApp.next(verify, ActivitiesTicketVerifyResultActivity.class);
        assertEquals("签到成功", text(result, R.id.tv_verify_result));
        // After check-in, the order reads status 1, and the checked-in filter for activity 1
        // returns exactly one order.
        assertEquals(1, Session.call("activityOrderDetailUrl", "orderId", String.valueOf(orderId)).getJSONObject("data")
                .getIntValue("status"));
        assertEquals(1, Session.call("activityOrderListUrl", "pageIndex", "1", "partyId", "1", "checkInStatus", "1")
                .getJSONObject("data").getJSONArray("list").size());

        // scanned again, the ticket shows who checked in with it
        ZXingScanActivityTest.scan(main, code);
        // The second scan skips the verify screen and goes straight to the result.
        ActivitiesTicketVerifyResultActivity used = TestApp.next(main, ActivitiesTicketVerifyResultActivity.class);
        assertEquals("该券已核销", text(used, R.id.tv_verify_result));
        assertEquals("签到人：王芳", text(used, R.id.tv_verify_result_tips1));
        assertEquals("手机号：13800020002", text(used, R.id.tv_verify_result_tips2));
    }

    @Test
    public void theTicketOfAnEndedActivityScansAsExpired() throws Exception {
        // The organiser logs in through Session first so the API can look up an order of activity
        // 3 with status 14.
        Session.login("13800020004");
        JSONObject expired = Session.call("activityOrderListUrl", "pageIndex", "1", "partyId", "3", "status", "14")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        MainActivity main = Accounts.login(server, "13800020004");
        // The code comes from ticketCode rather than from a ticket screen.
        ZXingScanActivityTest.scan(main, ticketCode(expired.getIntValue("orderId")));
        ActivitiesTicketVerifyResultActivity result = TestApp.next(main, ActivitiesTicketVerifyResultActivity.class);
        assertEquals("该券已失效", text(result, R.id.tv_verify_result));
        // The first tip gives an expiry time that starts with a four-digit year.
        assertTrue(text(result, R.id.tv_verify_result_tips1).matches("失效时间：\\d{4}年.*"));
    }
}
