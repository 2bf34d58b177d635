/*
 * Lets the user rate one event order. The order comes from the "data" extra, and its title, time
 * range and place are shown. A seven-option radio group sets a score from 3 down to -3, and the
 * text and score are posted to the rating URL. initViews must run before bindOrderInfo and
 * bindListeners, which use the views it finds. After a successful post, an EventActivities type 4
 * is sent, which makes the order list reload, and the screen closes from the confirmation dialog's
 * button.
 */
package com.quadavia.im.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.DateFormatUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;

import okhttp3.Call;

public class ActivitiesOrderRateActivity extends BaseActivity {

    private TextView nameText;
    private TextView dateText;
    private TextView locationText;
    private RadioGroup scoreGroup;
    private EditText commentEdit;
    private TextView submitButton;

    /**
     * Starts at 3, the value of the first option, so an untouched group still sends a score.
     */
    private int score = 3;

    private ActivitiesOrder.ListBean order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_order_rate);
        initTitleBar();
        initViews();
        bindOrderInfo();
        bindListeners();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("活动评价");
    }

    private void bindOrderInfo() {
        // The caller must pass the order as the Serializable extra "data".
        order = (ActivitiesOrder.ListBean) getIntent().getSerializableExtra("data");
        nameText.setText(order.getPartyTitle());

        String startDate = DateFormatUtil.formatDate(order.getPartyBegin(), "yyyy年MM月dd日");
        String startTime = DateFormatUtil.formatDate(order.getPartyBegin(), "HH:mm");
        String endDate = DateFormatUtil.formatDate(order.getPartyEnd(), "yyyy年MM月dd日");
        String endTime = DateFormatUtil.formatDate(order.getPartyEnd(), "HH:mm");

        // Same-day events show one date, e.g. "<date> 19:00-21:00"; otherwise both dates appear,
        // e.g. "<start date> 19:00-<end date> 02:00".
        if (startDate.equals(endDate)) dateText.setText(startDate + " " + startTime + "-" + endTime);
        else dateText.setText(startDate + " " + startTime + "-" + endDate + " " + endTime);

        locationText.setText(order.getLocation());
    }

    private void bindListeners() {
        scoreGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The options map in order to scores: rdo_1 is 3, each next one is one lower, down to
            // rdo_7 at -3.
            switch (checkedId) {
                case R.id.rdo_1:
                    score = 3;
                    break;
                case R.id.rdo_2:
                    score = 2;
                    break;
                case R.id.rdo_3:
                    score = 1;
                    break;
                case R.id.rdo_4:
                    score = 0;
                    break;
                case R.id.rdo_5:
                    score = -1;
                    break;
                case R.id.rdo_6:
                    score = -2;
                    break;
                case R.id.rdo_7:
                    score = -3;
                    break;
            }
        });

        submitButton.setOnClickListener(v -> submitComment());
    }

    private void initViews() {
        nameText = this.findViewById(R.id.tv_activities_name);
        dateText = this.findViewById(R.id.tv_activities_date);
        locationText = this.findViewById(R.id.tv_activities_location);
        scoreGroup = this.findViewById(R.id.radioGroup);
        commentEdit = this.findViewById(R.id.edt_comment);
        submitButton = findViewById(R.id.btn_submit);

        // Non-single users get the pink background on the info block.
        if (!appSession.getUser().isSingle())
            findViewById(R.id.ly_activities_info).setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
    }

    private void submitComment() {
        String comment = commentEdit.getText().toString().trim();
        // The text is trimmed first, so it needs at least 10 characters apart from leading and
        // trailing spaces; e.g. 8 characters padded with spaces are rejected.
        if (StringUtils2.isEmpty(comment) || comment.length() < 10) {
            ToastUtils.showToast(context, "请输入10字以上的评语或建议");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getLoginStatus().accessToken);
        params.put("orderId", String.valueOf(order.getOrderId()));
        params.put("remark", comment);
        // Sent as text, so it may be negative, e.g. "-2".
        params.put("score", String.valueOf(score));

        HttpClient.request()
                .url(appSession.getConfig().activityOrderRateUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the form stays open, so the user can submit again.
                        ToastUtils.showRequestError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<String> apiResponse) {
                        if (apiResponse.getCode() == 1) {
                            // Type 4 does not close ActivitiesDetailsActivity, which finishes only
                            // on type 1.
                            EventBus.getDefault().post(new EventActivities(4)); // 更新活动订单列表
                            DialogHelper.showMessageDialog(ActivitiesOrderRateActivity.this,
                                    getString(R.string.dialog_tittle_tips),
                                    "评价成功", v -> {
                                        // The screen closes only from the dialog's button.
                                        finish();
                                    });
                        } else
                            DialogHelper.showTipDialog((Activity) context, apiResponse.getMessage(), (View.OnClickListener) null);
                    }
                });
    }
}
