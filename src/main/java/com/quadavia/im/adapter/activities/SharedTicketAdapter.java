/*
 * Lists ticket orders sold through the user's sharing, one row per order. Each row shows a masked
 * buyer nickname, the pay time, the ticket type, the price after the platform fee, the user's
 * royalty on that net price, and the pay status. The fee rate is fixed in the constructor, while
 * the royalty rate arrives later through setRoyaltyRate; both are whole percentages.
 */
package com.quadavia.im.adapter.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.util.DateFormatUtil;

import java.text.DecimalFormat;
import java.util.List;

public class SharedTicketAdapter extends BaseAdapter {
    private Context context;
    private List<ActivitiesOrder.ListBean> orders;
    private int platformFeeRate;
    private DecimalFormat priceFormat;
    /**
     * Stays 0 until setRoyaltyRate is called; the setter does not refresh the list, so rows bound
     * before it show a zero royalty until they are redrawn.
     */
    private int royaltyRate;

    public SharedTicketAdapter(Context context, List<ActivitiesOrder.ListBean> orders, int platformFeeRate) {
        this.context = context;
        this.orders = orders;
        this.platformFeeRate = platformFeeRate;
        priceFormat = new DecimalFormat("0.00");
    }

    public void setRoyaltyRate(int royaltyRate) {
        this.royaltyRate = royaltyRate;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        if (view == null) {
            itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_activities_shared, null);
        }
        ActivitiesOrder.ListBean order = orders.get(i);
        TextView nameText = itemView.findViewById(R.id.tv_activities_user_name);
        TextView payTimeText = itemView.findViewById(R.id.tv_activities_pay_time);
        TextView ticketTypeText = itemView.findViewById(R.id.tv_activities_ticket_type);
        TextView ticketPriceText = itemView.findViewById(R.id.tv_activities_ticket_price);
        TextView royaltyRateText = itemView.findViewById(R.id.tv_activities_royalty_rate);
        TextView stateText = itemView.findViewById(R.id.tv_activities_state);
        //脱敏处理
        String userName = order.getUserNickName();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < userName.length(); j++) {
            if (j == 0) {
                sb.append(userName.substring(0, 1));
            } else {
                sb.append("*");
            }
        }
        nameText.setText("邀请人：" + sb.toString());
        payTimeText.setText("订购时间：" + DateFormatUtil.formatDate(order.getPayTime(), "yyyy年MM月dd日 HH:mm"));
        ticketTypeText.setText("票种：" + order.getTicketTitle());
        // Net price after the platform fee: money 100 with a fee rate of 5 gives 100 * 95 / 100 =
        // 95.00.
        float temp = (float) (order.getMoney() * (100 - platformFeeRate) / 100);
        ticketPriceText.setText("票价：" + priceFormat.format(order.getMoney()) + "元 - 平台手续费" + platformFeeRate + "% = " + priceFormat.format(temp) + "元");
        // The royalty is taken from the net price, not the ticket price; continuing the example, a
        // royalty rate of 10 gives 95 * 10 / 100 = 9.50.
        temp = temp * royaltyRate / 100;
        royaltyRateText.setText("提成：" + royaltyRate + "% = " + priceFormat.format(temp) + "元");
        // Any pay status other than 1 is shown as a cancelled order.
        stateText.setText("状态：" + (order.getPayStatus() == 1 ? "支付成功" : "取消订单"));
        return itemView;
    }
}
