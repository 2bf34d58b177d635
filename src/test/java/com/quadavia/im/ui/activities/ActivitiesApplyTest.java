/*
 * Drives the ticket purchase screen end to end against a local API server that is started before
 * each test and stopped after it. The activity opens by id, a ticket row is picked, the wallet is
 * chosen as payment, and the pay password dialog completes the order. The test then checks that
 * the screen hands over to the e-ticket screen, and asks the server for the new order and the
 * remaining balance.
 */
package com.quadavia.im.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

/** Sign up for an activity and buy a ticket. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesApplyTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the screen through its full lifecycle with the activity id in the "id" extra. It then
     * waits until the ticket list has an adapter and at least one row, because the rows arrive
     * asynchronously.
     */
    private static ActivitiesApplyActivity open(int partyId) {
        Intent intent = new Intent().putExtra("id", partyId);
        ActivitiesApplyActivity apply = Robolectric.buildActivity(ActivitiesApplyActivity.class, intent).setup().get();
        RecyclerView tickets = apply.findViewById(R.id.recyclerView);
        TestApp.await(() -> tickets.getAdapter() != null && tickets.getChildCount() > 0);
        return apply;
    }

    @Test
    public void aWalletPaymentBuysTheTicketAndOpensTheETicket() {
        Session.login("13800020002");
        ActivitiesApplyActivity apply = open(1);
        assertEquals("周末徒步交友", ((TextView) apply.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView tickets = apply.findViewById(R.id.recyclerView);
        // Index 1 is the second ticket row, the 30 yuan one.
        tickets.getChildAt(1).performClick();                       // 女士票 30 元, the wallet holds 50
        TestApp.await(() -> ((TextView) apply.findViewById(R.id.tv_pay_amount)).getText().toString().contains("30.00"));
        ((android.widget.CheckBox) apply.findViewById(R.id.chk_balance)).setChecked(true);
        // The real name field is only filled once the screen has loaded the user's details.
        // Pressing apply before that would find it empty.
        TestApp.await(() -> ((EditText) apply.findViewById(R.id.edt_real_name)).getText().length() > 0);
        apply.findViewById(R.id.btn_apply).performClick();

        // The pay dialog is the latest one shown. Typing the password is enough to submit it; no
        // button is pressed.
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.edt_pay_password);
        password.setText("666666");
        TestApp.await(() -> "报名成功，请准时参加！".equals(Session.shownMessage()));
        // Dismissing the success message is what moves on to the e-ticket screen, and it finishes
        // the apply screen.
        Session.confirm();
        ActivitiesTicketDetailActivity ticket = TestApp.next(apply, ActivitiesTicketDetailActivity.class);
        assertTrue(apply.isFinishing());

        // The first valid order must be this purchase: activity 1, ticket 12, and the same order
        // id the e-ticket screen received.
        JSONObject orders = Session.call("activityOrderListUrl", "pageIndex", "0", "status", "1");
        JSONObject order = orders.getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(1, order.getIntValue("partyId"));
        assertEquals(12, order.getIntValue("ticketId"));
        assertEquals(ticket.getIntent().getIntExtra("id", 0), order.getIntValue("orderId"));
        // The wallet held 50 and the ticket cost 30, so 50 - 30 = 20 remains.
        assertEquals(20.0, Session.call("userInfoUrl").getJSONObject("data").getDoubleValue("balance"), 0.001);
    }
}
