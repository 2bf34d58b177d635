/*
 * Renders the current user's activity orders one row per order, turning each order's status codes
 * into a state label and one or two action buttons. getView restores the parts of a recycled row
 * that the status branches change and fills in the cover, title, date range and payment line. A
 * switch on the order status then picks texts, colors, backgrounds and click handlers, with the
 * check-in, mark, refund and party status fields refining some branches. Cancelling a registration
 * uses isRefundAllowed to decide whether the button shows; showRefundDialog then collects a reason
 * and requestRefund posts it, announcing success on the EventBus. The context must be an Activity,
 * since it is cast for inflation and dialogs.
 */
package com.quadavia.im.adapter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.activities.ActivitiesApplyActivity;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.activities.ActivitiesOrderRateActivity;
import com.quadavia.im.ui.activities.ActivitiesTicketDetailActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.redpacket.MyBalanceActivity;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.DateFormatUtil;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import network.http.okhttp.client.HttpClient;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class ActivitiesOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Supplies the session access token and the server config used by the refund request.
     */
    private AppContext apiContext;
    private List<ActivitiesOrder.ListBean> orders;

    public ActivitiesOrderAdapter(Context context, AppContext apiContext, List<ActivitiesOrder.ListBean> orders) {
        this.context = context;
        this.apiContext = apiContext;
        this.orders = orders;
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
            itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_activities, null);
        }
        ActivitiesOrder.ListBean order = orders.get(i);
        ImageView coverImg = itemView.findViewById(R.id.iv_cover);
        TextView nameText = itemView.findViewById(R.id.tv_name);
        TextView stateText = itemView.findViewById(R.id.tv_state);
        TextView dateText = itemView.findViewById(R.id.tv_date);
        TextView actionText = itemView.findViewById(R.id.tv_action);
        TextView actionSecText = itemView.findViewById(R.id.tv_action_sec);
        TextView orderStatusText = itemView.findViewById(R.id.tv_order_statues);

        // A recycled row keeps whatever the previous order's branch set, so these defaults come
        // first; each branch then shows the second button or hides the state label only when it
        // needs to.
        itemView.findViewById(R.id.divider_action).setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);
        actionSecText.setVisibility(View.INVISIBLE);
        actionText.setTextColor(context.getResources().getColor(R.color.white));

        ImageLoader2.getInstance().displayImage(order.getPartyPoster(), coverImg);
        nameText.setText(order.getPartyTitle());
        String startDate = DateFormatUtil.formatDate(order.getPartyBegin(), "yyyy年MM月dd日");
        String startTime = DateFormatUtil.formatDate(order.getPartyBegin(), "HH:mm");
        String endDate = DateFormatUtil.formatDate(order.getPartyEnd(), "yyyy年MM月dd日");
        String endTime = DateFormatUtil.formatDate(order.getPartyEnd(), "HH:mm");
        if (startDate.equals(endDate)) {
            dateText.setText(startDate + " " + startTime + "-" + endTime + " " + order.getCityName());
        } else {
            dateText.setText(startDate + " " + startTime + "-" + endDate + " " + endTime + " " + order.getCityName());
        }
        //支付时间
        orderStatusText.setText(DateFormatUtil.formatDate(order.getPayTime(), "yyyy年MM月dd日 HH:mm") + "支付费用：" + new DecimalFormat("0.00").format(order.getMoney()) + "元");
        // Status 1 is approved, 2 attended, 0 awaiting review, 14 expired, -1 rejected, -2
        // rejected and refunded, -3 cancelled and -9 unpaid; any other value falls through to the
        // paused display.
        switch (order.getStatus()) {
            // For an approved order, check-in decides the row. Once checked in, the second button
            // offers rating when markStatus is 0 or shows the order as rated, and the main button
            // is greyed. Before check-in, the main button opens the e-ticket, and a cancel button
            // appears only inside the refund window.
            case 1:
                //审核通过
                if (order.getCheckInStatus() == 1) {
                    stateText.setVisibility(View.INVISIBLE);
                    actionSecText.setVisibility(View.VISIBLE);
                    //已签到可评价
                    if (order.getMarkStatus() == 0) {
                        actionSecText.setText("去评价");
                        actionSecText.setTextColor(context.getResources().getColor(R.color.white));
                        actionSecText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_r15));
                        // The whole order goes to the rating screen as a Serializable extra under
                        // "data".
                        actionSecText.setOnClickListener(v -> {
                            Intent actIntent = new Intent(context, ActivitiesOrderRateActivity.class);
                            Bundle actBundle = new Bundle();
                            actBundle.putSerializable("data", order);
                            actIntent.putExtras(actBundle);
                            context.startActivity(actIntent);
                        });
                    } else {
                        actionSecText.setText("已评价");
                        actionSecText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_gray_r15));

                        actionSecText.setTextColor(context.getResources().getColor(R.color.white));
                        // The listener is cleared because a recycled row may still carry the
                        // rating handler from an unrated order.
                        actionSecText.setOnClickListener(null);
                    }

                    stateText.setText("已参加");
                    actionText.setText("已签到");
                    applyDisabledStyle(stateText, actionText);
                } else {
                    stateText.setVisibility(View.INVISIBLE);
                    //允许退款时可取消报名
                    if (order.isAllowRefund() && isRefundAllowed(order.getRefundLimit(), order.getPartyBegin(), order.getPartyEnd())) {
                        actionSecText.setVisibility(View.VISIBLE);
                        actionSecText.setText("取消报名");
                        actionSecText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_stroke_r15));
                        actionSecText.setTextColor(context.getResources().getColor(R.color.zy_green));
                        actionSecText.setOnClickListener(v -> showRefundDialog(String.valueOf(order.getOrderId())));
                    }
                    actionText.setText("电子门票");
                    applyOrangeStyle(stateText, actionText);
                    actionText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_pink_r15));
                    actionText.setOnClickListener(v -> {
                        // ClickThrottle drops a rapid second tap, so the ticket screen is not
                        // opened twice.
                        if (ClickThrottle.isDuplicateCall()) return;
                        Intent intent = new Intent(context, ActivitiesTicketDetailActivity.class);
                        // The ticket screen gets the order id, while the detail and apply screens
                        // get the party id.
                        intent.putExtra("id", order.getOrderId());
                        context.startActivity(intent);
                    });
                }
                break;
            // Status 2 repeats the checked-in layout of status 1; without a check-in, the order is
            // shown as missed and expired.
            case 2:
                //出席
                if (order.getCheckInStatus() == 1) {
                    stateText.setVisibility(View.INVISIBLE);
                    actionSecText.setVisibility(View.VISIBLE);
                    //已签到可评价
                    if (order.getMarkStatus() == 0) {
                        actionSecText.setText("去评价");
                        actionSecText.setTextColor(context.getResources().getColor(R.color.white));
                        actionSecText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_r15));
                        actionSecText.setOnClickListener(v -> {
                            Intent actIntent = new Intent(context, ActivitiesOrderRateActivity.class);
                            Bundle actBundle = new Bundle();
                            actBundle.putSerializable("data", order);
                            actIntent.putExtras(actBundle);
                            context.startActivity(actIntent);
                        });
                    } else {
                        actionSecText.setText("已评价");

                        actionSecText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_gray_r15));
                        actionSecText.setTextColor(context.getResources().getColor(R.color.white));
                        actionSecText.setOnClickListener(null);
                    }

                    stateText.setText("已参加");
                    actionText.setText("已签到");
                    applyDisabledStyle(stateText, actionText);
                } else {
                    stateText.setText("未参加");
                    actionText.setText("已过期");
                    applyDisabledStyle(stateText, actionText);
                }
                break;
            // An order still under review shows a greyed main button; a cancel option appears only
            // under the same refund conditions as an approved order.
            case 0:
                //未审核
                stateText.setVisibility(View.INVISIBLE);
                //允许退款时可取消报名
                if (order.isAllowRefund() && isRefundAllowed(order.getRefundLimit(), order.getPartyBegin(), order.getPartyEnd())) {
                    actionSecText.setVisibility(View.VISIBLE);
                    actionSecText.setText("取消报名");
                    actionSecText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_stroke_r15));
                    actionSecText.setTextColor(context.getResources().getColor(R.color.zy_green));
                    actionSecText.setOnClickListener(v -> {
                        showRefundDialog(String.valueOf(order.getOrderId()));
                    });
                }
                actionText.setText("待审核");
                applyDisabledStyle(stateText, actionText);
                break;
            case 14:
                //过期
                stateText.setText("未参加");
                actionText.setText("已过期");
                applyDisabledStyle(stateText, actionText);
                break;
            case -1:
                //未通过
                stateText.setText("报名失败");
                actionText.setText("审核不通过");
                applyDisabledStyle(stateText, actionText);
                break;
            // Rejected-and-refunded and cancelled orders share one style: a green outlined button
            // that opens the wallet balance page, where the text says the money went.
            case -2:
                //审核不通过已退款
                stateText.setText("报名审核不通过");
                actionText.setText("已经退款");

                stateText.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
                actionText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_stroke_r15));
                actionText.setTextColor(context.getResources().getColor(R.color.zy_green));
                actionText.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, MyBalanceActivity.class));
                });
                break;
            case -3:
                //取消
                stateText.setText("你已取消报名");
                actionText.setText("已经退款");

                stateText.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
                actionText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_stroke_r15));
                actionText.setTextColor(context.getResources().getColor(R.color.zy_green));
                actionText.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, MyBalanceActivity.class));
                });
                break;
            // For an unpaid order, only party status 1 with canBuy set gets a live button, which
            // reopens the apply screen with the party id to finish payment. Party status 2 reads
            // as ended, and any other party status stays greyed.
            case -9:
                //待支付（未支付）
                if (order.getPartyStatus() == 1) {
                    if (order.isCanBuy()) {
                        stateText.setText("待支付");
                        actionText.setText("等待支付");
                        applyOrangeStyle(stateText, actionText);
                        actionText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_green_r15));
                        actionText.setOnClickListener(view1 -> {
                            if (ClickThrottle.isDuplicateCall()) return;
                            Intent intent = new Intent(context, ActivitiesApplyActivity.class);
                            intent.putExtra("id", order.getPartyId());
                            context.startActivity(intent);
                        });
                    } else {
                        stateText.setText("待支付");
                        actionText.setText("截止报名");
                        applyDisabledStyle(stateText, actionText);
                    }
                } else if (order.getPartyStatus() == 2) {
                    stateText.setText("待支付");
                    actionText.setText("活动结束");
                    applyDisabledStyle(stateText, actionText);
                } else {
                    stateText.setText("待支付");
                    actionText.setText("等待支付");
                    applyDisabledStyle(stateText, actionText);
                }
                break;
            // Any status code not matched above, including new server values, is shown as paused
            // with a disabled button.
            default:
                //已暂停
                stateText.setText("已暂停");
                actionText.setText("已暂停");
                applyDisabledStyle(stateText, actionText);
                break;
        }
        //点击详情
        View.OnClickListener detailsListener = v -> {
            Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
            intent.putExtra("id", order.getPartyId());
            context.startActivity(intent);
        };
        nameText.setOnClickListener(detailsListener);
        coverImg.setOnClickListener(detailsListener);
        return itemView;
    }

    /**
     * Only recolors the state label and leaves the button's background and listener to the caller,
     * which is why callers set both right after it.
     */
    private void applyOrangeStyle(TextView stateText, TextView actionText) {
        stateText.setTextColor(context.getResources().getColor(R.color.zy_orange));
    }

    /**
     * 判断当前是否仍在可退款的时间内
     *
     * @param refundLimit 单位天，-1：活动结束前可退款，0：活动开始前可退款，其他：活动开始前X天之前可退款
     * @param startTime   活动开始时间（秒）
     * @param endTime     活动结束时间（秒）
     * @return 可退款返回true
     */
    private boolean isRefundAllowed(int refundLimit, long startTime, long endTime) {
        // Example for the last branch: with refundLimit 2 and a start of 1,000,000 seconds, the
        // cutoff is 1,000,000 - 2 * 86400 = 827,200, so refunds are allowed only while the current
        // time in seconds is below 827,200. Each comparison is strict, so the cutoff second itself
        // already counts as too late.
        boolean allowed = true;
        //活动结束前都可退款
        if (-1 == refundLimit) {
            // With refundLimit -1, the window runs to the end time, so refunds stay open while the
            // party is under way.
            allowed = !(endTime <= TimeUtil.currentTimeSeconds());
        } else if (0 == refundLimit) {
            //活动开始前都可退款
            allowed = !(startTime <= TimeUtil.currentTimeSeconds());
        } else {
            //活动开始前refundLimit天之前可退款
            allowed = !(startTime - refundLimit * 86400 <= TimeUtil.currentTimeSeconds());
        }
        return allowed;
    }

    /**
     * Greys the button, mutes the state label and removes any click handler left by an earlier
     * bind, so the disabled button does nothing when tapped.
     */
    private void applyDisabledStyle(TextView stateText, TextView actionText) {
        actionText.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_gray_r15));
        stateText.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
        actionText.setOnClickListener(null);
    }

    private void showRefundDialog(String orderId) {
        // The callback's view is cast to EditText, and its text is read as the refund reason.
        DialogHelper.showInputDialog((Activity) context, "活动退票", "请输入退票理由", v -> {
            String remark = ((EditText) v).getText().toString().trim();
            // A blank reason, including one of only spaces since it is trimmed first, shows a
            // toast and sends nothing.
            if (TextUtils.isEmpty(remark)) {
                ToastUtils.showToast(context, "退票理由不可为空");
            } else {
                requestRefund(orderId, remark);
            }
        });
    }

    /**
     * Sends the session access token, the order id and the reason to the configured refund URL;
     * the result arrives asynchronously in the callback below.
     */
    private void requestRefund(String orderId, String remark) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", apiContext.getSession().accessToken);
        param.put("orderId", orderId);
        param.put("remark", remark);
        HttpClient.newBuilder()
                .url(apiContext.getConfig().activitiesRefundUrl)
                .params(param)
                .build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network or transport failure only shows a generic network error toast,
                        // and the row is left as it was.
                        ToastUtils.showNetworkError(ActivitiesOrderAdapter.this.context);
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> response) {
                        // Result code 1 means success: a dialog says the money went back to the
                        // wallet, and an EventActivities(2) event is posted on the default
                        // EventBus for other subscribers, because this adapter does not change the
                        // order or redraw the list itself.
                        if (response.getResultCode() == 1) {
                            DialogHelper.showMessageDialog((Activity) ActivitiesOrderAdapter.this.context, "提示", "退票成功，付款金额已退回到您的钱包", (View.OnClickListener) null);
                            EventBus.getDefault().post(new EventActivities(2));
                        } else {
                            // Any other code shows the server's result message in a tip dialog.
                            DialogHelper.showTipDialog((Activity) ActivitiesOrderAdapter.this.context, response.getResultMsg(), (View.OnClickListener) null);
                        }
                    }
                });
    }
}
