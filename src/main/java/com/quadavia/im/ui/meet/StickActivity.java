/*
 * Lets the user spend coins per day to be pinned (置顶) and shows the outcome. On create,
 * loadStickInfo fetches the current pinning figures, and showStickInfo fills the summary,
 * switching the form to top-up mode when days remain. Confirming runs submitStick, which validates
 * both fields, multiplies them into a total and checks it against the coin balance from
 * FriendManager; only then does it call requestStick. The reply picks showSuccess or showFailure,
 * which swap between the form, success and failure panels. The help and recharge buttons open
 * other screens and close this one.
 */
package com.quadavia.im.ui.meet;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.meet.StickInfo;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.coin.ZYCoinRechargeActivity;
import com.quadavia.im.ui.tool.WebViewActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 会员约币置顶
 */
public class StickActivity extends BaseActivity implements View.OnClickListener {

    /**
     * stickLayout, successLayout and failureLayout are the three panels; showSuccess and
     * showFailure each make exactly one of them visible.
     */
    private LinearLayout stickLayout; //置顶设置界面
    private TextView infoText;//置顶提示信息
    private EditText priceInput;//每天出价绑定约币
    private EditText daysInput;//置顶天数
    private Button confirmButton;//确定按钮
    private TextView obtainCoinText;//如何获得约币

    private LinearLayout successLayout;//置顶成功
    private RoundedImageView avatarView; //置顶头像

    private LinearLayout failureLayout;//置顶失败
    private Button rechargeButton;//充值按钮
    private Button obtainCoinButton;//如何获得约币

    private TextView statusText;//状态
    private TextView priceLabel; //价格
    private TextView daysLabel; //天数

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("自荐置顶");
    }

    private void loadStickInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);

        HttpClient.get()
                .url(AppContext.getConfig().coinTopsUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<StickInfo>(StickInfo.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<StickInfo> response) {
                        // A code other than 1 only shows the server message, and the form stays in
                        // first-time mode.
                        if (response.getResultCode() == 1) {
                            showStickInfo(response.getData());
                        } else {
                            ToastUtils.show(context, response.getResultMsg());
                        }
                    }
                });
    }

    private void bindClicks() {
        confirmButton.setOnClickListener(this);
        obtainCoinText.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        obtainCoinButton.setOnClickListener(this);
    }

    private void findViews() {
        stickLayout = (LinearLayout) findViewById(R.id.ly_stick);
        infoText = (TextView) findViewById(R.id.tv_stick_info);
        priceInput = (EditText) findViewById(R.id.edt_stick_price);
        daysInput = (EditText) findViewById(R.id.edt_stick_days);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        obtainCoinText = (TextView) findViewById(R.id.btn_coin_obtain);

        successLayout = (LinearLayout) findViewById(R.id.ly_stick_success);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);

        failureLayout = (LinearLayout) findViewById(R.id.ly_stick_failure);
        rechargeButton = (Button) findViewById(R.id.btn_coin_recharge);
        obtainCoinButton = (Button) findViewById(R.id.btn_coin_obtain2);

        statusText = (TextView) findViewById(R.id.tv_stick_status);
        priceLabel = (TextView) findViewById(R.id.tv_stick_price);
        daysLabel = (TextView) findViewById(R.id.tv_stick_days);
    }

    private void submitStick() {
        String coinStr = priceInput.getText().toString().trim();
        // Both fields must be non-empty after trimming. In top-up mode the days field is prefilled
        // and locked, so there only the price needs typing.
        if (StringUtils2.isTextEmpty(coinStr)) {
            ToastUtils.show(context, "请设置约币出价");
            return;
        }

        String daysStr = daysInput.getText().toString().trim();
        if (StringUtils2.isTextEmpty(daysStr)) {
            ToastUtils.show(context, "请设置置顶天数");
            return;
        }

        //计算需支付的总约币
        int cost = Integer.parseInt(coinStr) * Integer.parseInt(daysStr);

        //余额判断
        FriendManager.getInstance().queryCoinBalance(balance -> {
            // cost is the price per day times the days: 20 coins over 3 days needs 60.
            // Integer.parseInt throws NumberFormatException on text that is not an integer. A
            // balance below cost stops here with a toast and sends no request.
            if (cost > balance) {
                ToastUtils.show(context, "约币不足");
                return;
            }
            // The raw strings go to the server, while cost is kept only to deduct from the local
            // balance on success.
            requestStick(coinStr, daysStr, cost);
        });
    }

    private void showFailure() {
        stickLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts an empty StickInfo on EventBus as the success notice, then subtracts cost from the
     * cached user's coin count so the local balance follows without a reload. For example, a
     * balance of 100 after a 60-coin bid becomes 40.
     */
    private void showSuccess(int cost) {
        //发送置顶事件
        EventBus.getDefault().post(new StickInfo());
        //放置成功之后更新约币
        User user = AppContext.getUser();
        user.setZyCoin(user.getZyCoin() - cost);

        stickLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
        
        // The success panel shows the current user's avatar.
        ImageLoader2.getInstance().displayAvatar(AppContext.getUser().getUserId(), AppContext.getUser().getAvatarUrl(), avatarView);
    }

    @Override
    public void onClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // Each navigation case calls finish after starting the next screen, so this screen is
        // closed rather than left underneath.
        switch (view.getId()) {
            case R.id.btn_coin_obtain:
            case R.id.btn_coin_obtain2:
                //查看页面
                WebViewActivity.startWithUrlAndTitle(context, AppContext.getConfig().coinUsageUrl, "约币用途");
                finish();
                break;
            case R.id.btn_coin_recharge:
                Intent intent = new Intent(context, ZYCoinRechargeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_confirm:
                submitStick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_stick);
        initTitleBar();
        findViews();
        loadStickInfo();
        bindClicks();
    }

    private void showStickInfo(StickInfo stickInfo) {
        int total = stickInfo.getTotal();
        int maxCost = stickInfo.getMaxCost();

        infoText.setText("目前已有" + total + "个会员用约币置顶，最高设置是" + maxCost + "约币一天");
        // A positive remaining-days count means pinning is already active. The form becomes a
        // top-up whose days are fixed to that count, so a 5-coin top-up with 4 days left costs 20.
        if (stickInfo.getRemain_days() > 0) {
            //用户已经设定了置顶，剩余天数大于0，提示用户信息
            String status = "你已花费" + stickInfo.getCoin()
                    + "约币/天获得置顶状态，状态将在" + stickInfo.getRemain_days()
                    + "天后结束；置顶期间可继续追加约币，增加置顶排名";
            SpannableString spString = new SpannableString(status);
            // The highlight offsets are counted back from the end of status (length-11 to
            // length-7), so they cover four characters of the fixed trailing sentence; editing
            // that sentence moves the highlight.
            spString.setSpan(new ForegroundColorSpan(0xffff7117), status.length() - 11, status.length() - 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            statusText.setText(spString);

            priceLabel.setText("追加约币：");
            daysLabel.setText("剩余天数：");
            daysInput.setText("" + stickInfo.getRemain_days());
            daysInput.setEnabled(false); //不可编辑

            confirmButton.setText("确认追加");
        }
    }

    /**
     * Sends price and days as entered. Any result code other than 1 shows the server message and
     * the failure panel, while a network error only shows a toast and leaves the form open.
     */
    private void requestStick(String coinStr, String daysStr, int cost) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("coin", coinStr);
        params.put("days", daysStr);

        HttpClient.get()
                .url(AppContext.getConfig().coinTopsSubmitUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> response) {
                        if (response.getResultCode() == 1) {
                            showSuccess(cost);
                        } else {
                            ToastUtils.show(context, response.getResultMsg());
                            showFailure();
                        }
                    }
                });
    }
}
