/*
 * Builds SharedTicketAdapter over two orders parsed from JSON, with a platform fee of 5 and a
 * royalty rate of 10, and checks the text of each rendered row, including when a row view is
 * reused for the next position.
 */
package com.quadavia.im.adapter.activities;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SharedTicketAdapterTest {

    @Test
    public void showsAMaskedBuyerAndTheNetPriceAndRoyalty() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The pay time is in seconds; it is multiplied by 1000 when the expected date is
        // formatted.
        long payTime = 1700000000L;
        ActivitiesOrder order = JSON.parseObject("{\"list\":["
                + "{\"userNickName\":\"Anna\",\"payTime\":" + payTime + ",\"ticketTitle\":\"VIP\",\"money\":100,\"payStatus\":1},"
                + "{\"userNickName\":\"Bo\",\"payTime\":" + payTime + ",\"ticketTitle\":\"Early\",\"money\":20,\"payStatus\":2}]}",
                ActivitiesOrder.class);
        SharedTicketAdapter adapter = new SharedTicketAdapter(activity, order.getList(), 5);
        adapter.setRoyaltyRate(10);
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        // The nickname keeps its first character and gets one "*" for each remaining one: "Anna"
        // becomes "A***" and "Bo" becomes "B*".
        assertEquals("邀请人：A***", text(row, R.id.tv_activities_user_name));
        // The expectation is formatted in the JVM's default time zone, so it follows the host's
        // zone.
        String paid = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(payTime * 1000));
        assertEquals("订购时间：" + paid, text(row, R.id.tv_activities_pay_time));
        assertEquals("票种：VIP", text(row, R.id.tv_activities_ticket_type));
        // 100.00 less the 5% fee given to the constructor is 95.00.
        assertEquals("票价：100.00元 - 平台手续费5% = 95.00元", text(row, R.id.tv_activities_ticket_price));
        // The royalty is taken from the net price: 10% of 95.00 is 9.50.
        assertEquals("提成：10% = 9.50元", text(row, R.id.tv_activities_royalty_rate));
        assertEquals("状态：支付成功", text(row, R.id.tv_activities_state));

        // Passing the first row as convertView returns that same view, refilled with the second
        // order.
        View reused = adapter.getView(1, row, parent);
        assertEquals(row, reused);
        assertEquals("邀请人：B*", text(reused, R.id.tv_activities_user_name));
        // payStatus 1 shows as a successful payment and payStatus 2 as a cancelled order.
        assertEquals("状态：取消订单", text(reused, R.id.tv_activities_state));
        assertEquals("Quadavia", activity.getString(R.string.app_name));
    }
}
