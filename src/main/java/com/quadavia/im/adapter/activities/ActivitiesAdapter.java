/*
 * Binds each activity bean to an item_activities row in a participant-facing list. Each row shows
 * the poster, the title, a date range with the city, and a state label plus one action button. The
 * label and button depend on the activity status, the viewer's buyer order and whether sign-up is
 * open. getView builds every row, minTicketPrice supplies the "from" price, and the two style
 * helpers set colours and backgrounds. Action taps pass through ClickThrottle and open the apply
 * or e-ticket screen, while a tap elsewhere on the row opens the details screen. The context must
 * be an Activity because it is cast to one.
 */
package com.quadavia.im.adapter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.activities.ActivitiesApplyActivity;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.activities.ActivitiesTicketDetailActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.DateFormatUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 活动列表适配器
 */

public class ActivitiesAdapter extends BaseAdapter {

    /**
     * Used for inflation, for resolving colours and drawables, and for starting the apply, ticket
     * and details screens.
     */
    private Context context;

    /**
     * The field refers to the caller's list, so the row count and contents follow whatever the
     * caller puts in it; the caller must notify the adapter after changing it.
     */
    private List<Activities.ListBean> activities;

    public ActivitiesAdapter(Context context, List<Activities.ListBean> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bean, so getItem callers get the index
        // back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no view to reuse; the cast throws ClassCastException if
            // the context is not an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_activities, null);
        }

        // This final local shadows the list field, so every click lambda below captures this row's
        // bean and not whatever the position holds later.
        final Activities.ListBean activities = this.activities.get(position);
        ImageView ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tvAction = (TextView) convertView.findViewById(R.id.tv_action);
        TextView tvAction1 = (TextView) convertView.findViewById(R.id.tv_action_sec);
        TextView tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_statues);
        View dividerStatus = convertView.findViewById(R.id.divider_statues);
        // The secondary action, order status and divider are hidden on every bind; no branch in
        // this adapter shows them.
        tvAction1.setVisibility(View.GONE);
        tvOrderStatus.setVisibility(View.GONE);
        dividerStatus.setVisibility(View.GONE);



        ImageLoader2.getInstance().displayImage(activities.getBody().getPoster(), ivCover);
        tvName.setText(activities.getBody().getTitle());
        // 设置活动时间
        String beginDate = DateFormatUtil.formatDate(activities.getPartyBegin(), "yyyy年MM月dd日");
        String beginTime = DateFormatUtil.formatDate(activities.getPartyBegin(), "HH:mm");
        String endDate = DateFormatUtil.formatDate(activities.getPartyEnd(), "yyyy年MM月dd日");
        String endTime = DateFormatUtil.formatDate(activities.getPartyEnd(), "HH:mm");
        // Days are compared as formatted strings: a same-day activity reads "<day> 09:00-18:00
        // <city>", and otherwise the end day is repeated before the end time.
        if (beginDate.equals(endDate)) {
            tvDate.setText(beginDate + " " + beginTime + "-" + endTime + " " + activities.getCityName());
        } else {
            tvDate.setText(beginDate + " " + beginTime + "-" + endDate + " " + endTime + " " + activities.getCityName());
        }

        // Only -5, -4, -1, 0, 1 and 2 are matched; each matched branch sets both texts and a
        // style.
        int status = activities.getStatus(); // 状态
        // 状态 -5：待审核
        if (status == -5) {
            tvState.setText("待审核");
            tvAction.setText("等待审核");

            // The disabled style greys the button, dims the state text and removes the button
            // listener, so a reused row cannot open another activity's screen.
            setDisabledStyle(tvState, tvAction);

            // 状态 -4：审核不通过
        } else if (status == -4) {
            tvState.setText("审核失败");
            tvAction.setText("审核不通过");
            setDisabledStyle(tvState, tvAction);
            // 状态 -1：尚未开始
        } else if (status == -1) {
            tvState.setText("尚未开始");
            tvAction.setText("等待开始");
            setDisabledStyle(tvState, tvAction);

            // 状态 0：已暂停
        } else if (status == 0) {
            tvState.setText("已暂停");
            tvAction.setText("活动暂停");
            setDisabledStyle(tvState, tvAction);
        }
        // 状态 1：活动进行中
        else if (status == 1) {

            // 已有订单
            if (activities.getBuyerOrder() != null && activities.getBuyerOrder().getOrderId() > 0) {
                // Reached only when a buyer order with a positive id exists; a check-in value of 1
                // wins over the order's payment status.
                if (activities.getBuyerOrder().getCheckInStatus() == 1) { // 已签到
                    tvState.setText("已参加");
                    tvAction.setText("已签到");
                    setDisabledStyle(tvState, tvAction);

                    // 订单状态为-9（待付款）
                } else if (activities.getBuyerOrder().getStatus() == -9) {
                    // An unpaid order (-9) can still be paid while sign-up is open, and the button
                    // reopens the apply screen with the activity id; once sign-up closes the same
                    // order shows as closed.
                    if (activities.isAllowSignUp()) { // 允许报名
                        tvState.setText("¥" + minTicketPrice(activities.getTickets()) + "元起");
                        tvAction.setText("等待支付");
                        setHighlightStyle(tvState, tvAction);
                        // setHighlightStyle only recolours the state text, so the green background
                        // and the listener are set here.
                        tvAction.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_r15));
                        tvAction.setOnClickListener(v -> {
                            if (ClickThrottle.isDuplicateCall()) return;
                            Intent intent = new Intent(context, ActivitiesApplyActivity.class);
                            intent.putExtra("id", activities.getId());
                            context.startActivity(intent);
                        });

                    } else { // 禁止报名
                        tvState.setText("¥" + minTicketPrice(activities.getTickets()) + "元起");
                        tvAction.setText("截止报名");
                        setDisabledStyle(tvState, tvAction);
                    }
                } else {

                    // 其他订单状态：显示电子门票
                    if (activities.getPartyBegin() > System.currentTimeMillis() / 1000) { // 未开始
                        // partyBegin is compared with the current time divided by 1000, so it is
                        // treated as seconds; any order that is not checked in and not -9 ends up
                        // on this e-ticket path.
                        tvState.setText("未开始");
                    } else {
                        tvState.setText("已开始");
                    }
                    // 查看电子门票
                    tvAction.setText("电子门票");
                    setHighlightStyle(tvState, tvAction);
                    tvAction.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_pink_r15));
                    tvAction.setOnClickListener(v -> {
                        if (ClickThrottle.isDuplicateCall()) return;
                        Intent intent = new Intent(context, ActivitiesTicketDetailActivity.class);
                        // The ticket screen gets the order id, while the apply and details screens
                        // get the activity id, all under the same "id" key.
                        intent.putExtra("id", activities.getBuyerOrder().getOrderId());
                        context.startActivity(intent);
                    });
                }

                // 未报名且允许报名
            } else if (activities.isAllowSignUp()) {
                // 立即报名
                tvState.setText("¥" + minTicketPrice(activities.getTickets()) + "元起");
                tvAction.setText("马上报名");
                setHighlightStyle(tvState, tvAction);
                tvAction.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_r15));
                tvAction.setOnClickListener(v -> {
                    if (ClickThrottle.isDuplicateCall()) return;
                    Intent intent = new Intent(context, ActivitiesApplyActivity.class);
                    intent.putExtra("id", activities.getId());
                    context.startActivity(intent);

                });

                // 未报名，且停止报名
            } else {
                // No order and sign-up closed: the price is still shown, but the button is
                // disabled.
                tvState.setText("¥" + minTicketPrice(activities.getTickets()) + "元起");
                tvAction.setText("截止报名");
                setDisabledStyle(tvState, tvAction);
            }
        }
        // 状态 2：活动结束
        else if (status == 2) {

            // 已有订单
            if (activities.getBuyerOrder() != null && activities.getBuyerOrder().getOrderId() > 0) {
                if (activities.getBuyerOrder().getCheckInStatus() == 1) {// 已签到
                    tvState.setText("已参加");
                    tvAction.setText("已签到");
                    setDisabledStyle(tvState, tvAction);

                } else {
                    tvState.setText("未参加");
                    tvAction.setText("已过期");
                    setDisabledStyle(tvState, tvAction);
                }
            } else {
                // An ended activity without an order shows its price with a disabled button; with
                // an order, the check-in value picks between attended and expired.
                tvState.setText("¥" + minTicketPrice(activities.getTickets()) + "元起");
                tvAction.setText("已经结束");
                setDisabledStyle(tvState, tvAction);
            }


        }

        // Replaces the previous row listener on every bind; unlike the action button, this tap
        // does not consult ClickThrottle.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
            intent.putExtra("id", activities.getId());
            context.startActivity(intent);
        });

        return convertView;
    }

    /**
     * 获取票的最低价
     *
     * @param tickets 票集合
     */
    private String minTicketPrice(List<Activities.ListBean.TicketsBean> tickets) {
        // The minimum is seeded from the first ticket, so the result is a real ticket price; an
        // empty list leaves 0 and returns "0.00". Example: prices 58, 39.5 and 120 give 39.5,
        // formatted as "39.50". The list must not be null.
        double price = 0;
        for (int i = 0; i < tickets.size(); i++) {
            Activities.ListBean.TicketsBean t = tickets.get(i);
            if (i == 0) {
                price = t.getPrice();
            } else {
                price = Math.min(price, t.getPrice());
            }
        }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    /**
     * Only the state text turns orange; the action button's background and listener are left to
     * the caller.
     */
    private void setHighlightStyle(TextView tvState, TextView tvAction) {
        tvState.setTextColor(context.getResources().getColor(R.color.zy_orange));
    }

    /**
     * Clearing the listener matters because rows are reused, and a highlighted bind may have
     * installed one earlier.
     */
    private void setDisabledStyle(TextView tvState, TextView tvAction) {
        tvAction.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_gray_r15));
        tvState.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
        tvAction.setOnClickListener(null);
    }
}
