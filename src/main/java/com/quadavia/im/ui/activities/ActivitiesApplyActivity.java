/*
 * Lets the signed-in user apply for an event by choosing a ticket, filling in two identity fields
 * and paying with wallet balance, WeChat, Alipay, or balance combined with one of the two.
 * onCreate binds the views, loads the event from an intent extra or the party detail endpoint,
 * checks its status and any existing order, then fills the form and ticket list; registering with
 * EventBus comes last. Ticket choice and the three checkboxes drive each other through
 * updatePaymentOptions, the checkbox listeners and updatePayButtonTexts, all reading
 * selectedTicket and the balance on the loaded event. The apply button validates the form and
 * calls pay, which picks one of three payment paths. Completion is handled by onPaid only after
 * onPayNotify has set paidFlag, and the user is then sent to the ticket detail or the order list.
 */
package com.quadavia.im.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.TicketSelectAdapter;
import com.quadavia.im.bean.WXPayResult;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.event.EventPayNotify;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.bean.redpacket.Balance;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.redpacket.ChangePayPasswordActivity;
import com.quadavia.im.ui.me.redpacket.alipay.AliPayHelper;
import com.quadavia.im.ui.me.redpacket.alipay.SignResult;
import com.quadavia.im.ui.me.redpacket.PayPasswordDialog;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.view.MessageDialog2;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements OnClickListener for the apply button only; onClick ignores every other view id.
 */
public class ActivitiesApplyActivity extends BaseActivity implements View.OnClickListener {

    private TextView activityTitleView;
    private RecyclerView ticketListView;

    private TextView applyInfoView, nicknameView,
            realNameLabel, idNumLabel;
    private EditText realNameEdit, idNumEdit;

    private CheckBox balanceCheckBox, wxPayCheckBox, aliPayCheckBox;
    private TextView payAmountView, applyButton;

    private TicketSelectAdapter ticketAdapter;

    /**
     * Event being applied for, null until loading finishes. Each read of it comes after
     * showActivity or behind a selectedTicket check, and selectedTicket is only set from the
     * adapter that showActivity creates.
     */
    private Activities.ListBean activity;
    /**
     * Ticket picked in the list; it stays null until the adapter listener fires, and onClick
     * refuses to pay while it is null.
     */
    Activities.ListBean.TicketsBean selectedTicket;
    /**
     * WeChat API handle that payWithWechat sends through; the payment result comes back as a
     * WXPayResult event, not as a callback here.
     */
    private IWXAPI wxApi;

    /**
     * Formats every money string with two decimals, e.g. 17.5 becomes "17.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    /**
     * Gate for onPaid: only onPayNotify sets it, on a type 0 event. Until then, success reports
     * from WeChat or Alipay only show the progress dialog.
     */
    private boolean paidFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_apply);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initTitleBar();
        bindViews();
        // When the event comes from the intent extra, showActivity runs synchronously here, before
        // bindListeners attaches the checkbox listeners and registers with EventBus.
        loadActivity();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in bindListeners, so pay events stop reaching this screen
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {

        getSupportActionBar().hide();

        findViewById(R.id.btn_back).setOnClickListener((v) -> {
            finish();
        });

        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("在线报名");
    }

    private void bindViews() {
        activityTitleView = (TextView) findViewById(R.id.tv_name);
        ticketListView = (RecyclerView) findViewById(R.id.recyclerView);

        applyInfoView = (TextView) findViewById(R.id.tv_apply_info);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        realNameLabel = (TextView) findViewById(R.id.tv_info_real_name);
        realNameEdit = (EditText) findViewById(R.id.edt_real_name);
        idNumLabel = (TextView) findViewById(R.id.tv_info_id_num);
        idNumEdit = (EditText) findViewById(R.id.edt_id_num);

        balanceCheckBox = (CheckBox) findViewById(R.id.chk_balance);
        wxPayCheckBox = (CheckBox) findViewById(R.id.chk_pay_wx);
        aliPayCheckBox = (CheckBox) findViewById(R.id.chk_pay_ali);

        payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
        applyButton = (TextView) findViewById(R.id.btn_apply);

        updateAmountText(0);
    }

    private void loadActivity() {
        // An id of 0, which includes a missing extra, means the caller passed the whole event as
        // the serializable "data" extra; any other id is fetched from the party detail endpoint.
        int id = getIntent().getIntExtra("id", 0);
        if (id == 0) {
            activity = (Activities.ListBean) getIntent().getExtras().getSerializable("data");
            showActivity();
        } else {

            HashMap<String, String> args = new HashMap<>();
            args.put("access_token", AppContext.getLoginInfo().accessToken);
            args.put("id", String.valueOf(id));

            HttpClient.get().url(AppContext.getConfig().partyDetailUrl)
                    .params(args)
                    .build()
                    .execute(new JsonCallback<Activities.ListBean>(Activities.ListBean.class) {

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showNetworkError(mContext);
                        }

                        @Override
                        public void onResponse(ApiResponse<Activities.ListBean> response) {
                            // Result code 1 is the only success value; any other code shows the
                            // server message and leaves the form unfilled.
                            if (response.getResultCode() == 1) {
                                activity = response.getData();
                                showActivity();
                            } else {
                                ToastUtils.showToast(mContext, response.getResultMsg());
                            }
                        }

                    });
        }
    }

    private void showActivity() {

        // Statuses -5, -4, -1, 0 and 2 each stop with a dialog that closes the screen. Status 1
        // passes only after the order checks, and any other value falls through to the form.
        int actStatus = activity.getStatus();
        if (actStatus == -5) {
            showMessageAndExit("活动等待审核中");
            return;
        } else if (actStatus == -4) {
            showMessageAndExit("活动审核不通过");
            return;
        } else if (actStatus == -1) {
            showMessageAndExit("活动尚未开始");
            return;
        } else if (actStatus == 0) {
            showMessageAndExit("活动已暂停");
            return;
        } else if (actStatus == 1) {
            // 检查是否重复报名
            if (activity.getBuyerOrder() != null
                    && activity.getBuyerOrder().getOrderId() > 0) {

                // In this branch an earlier order exists (orderId above 0). It blocks a new
                // purchase unless its status is -9, and even then sign-up must still be allowed.
                if (activity.getBuyerOrder().getStatus() != -9) {
                    showMessageAndExit("你已购买该活动门票");
                    return;
                }

                if (!activity.isAllowSignUp()) {
                    showMessageAndExit("活动已截止报名");
                    return;
                }

            } else if (!activity.isAllowSignUp()) {
                showMessageAndExit("活动已截止报名");
                return;
            }

        } else if (actStatus == 2) {
            showMessageAndExit("活动已结束");
            return;
        }
        // Reached only when no check above returned, so the form is filled only for events this
        // user may still apply to.
        activityTitleView.setText(activity.getBody().getTitle());

        // payment config
        balanceCheckBox.setText("钱包余额：" + moneyFormat.format(activity.getLoginUserOutLine().getBalance()) + "元可用");

        // 填写报名信息
        showApplyInfo();

        // The adapter must exist before its listener is set. Each pick stores the ticket, redraws
        // the amount, then resets the payment options for the new price.
        initTicketList();
        ticketAdapter.setListener((ticket) -> {
            selectedTicket = ticket;
            updateAmountText(selectedTicket.getPrice());
            updatePaymentOptions();
        });
    }

    private void showMessageAndExit(String message) {
        MessageDialog2 dialog = new MessageDialog2(this);
        // The callback given to setMessage finishes the screen, so every caller returns right
        // after calling this.
        dialog.setMessage(message, () -> {
            finish();
        });
        dialog.show();
    }

    /**
     * 选择门票后，更新支付选项
     */
    private void updatePaymentOptions() {
        // Free ticket: balance is forced on and both external methods are cleared and disabled, so
        // pay takes the balance path. These setChecked calls also fire the listeners installed in
        // bindListeners.
        if (selectedTicket.getPrice() == 0) {
            balanceCheckBox.setChecked(true);
            wxPayCheckBox.setChecked(false);
            aliPayCheckBox.setChecked(false);
            wxPayCheckBox.setEnabled(false);
            aliPayCheckBox.setEnabled(false);

        } else {
            // For a paid ticket the external methods are re-enabled first, then narrowed again
            // below according to the balance.
            wxPayCheckBox.setEnabled(true);
            aliPayCheckBox.setEnabled(true);
            // With a zero balance the balance box is cleared and locked, leaving WeChat or Alipay
            // as the only choices.
            if (activity.getLoginUserOutLine().getBalance() == 0d) {
                if (balanceCheckBox.isChecked()) balanceCheckBox.setChecked(false);
                balanceCheckBox.setEnabled(false);
            } else {
                balanceCheckBox.setEnabled(true);
            }

            // When a checked balance covers the price, e.g. price 30 with balance 50, both
            // external methods are cleared and locked because nothing is left to pay outside the
            // wallet.
            if (balanceCheckBox.isChecked()
                    && selectedTicket != null
                    && selectedTicket.getPrice() <= activity.getLoginUserOutLine().getBalance()) {
                wxPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                wxPayCheckBox.setEnabled(false);
                aliPayCheckBox.setEnabled(false);
            }
        }

        // Labels are redrawn last so they match the checkbox states set above.
        updatePayButtonTexts();
    }

    private void updateAmountText(double amount) {

        String moneyPayable = "应付：¥" + moneyFormat.format(amount) + "元";
        SpannableString spannableString = new SpannableString(moneyPayable);
        // The color span starts at index 3, the currency sign, so only the amount part is
        // highlighted: 12.5 gives "应付：¥12.50元" with "¥12.50元" colored.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8201")), 3, moneyPayable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        payAmountView.setText(spannableString);

        // Also refreshes the pay labels. bindViews calls this before any ticket is picked, when
        // those labels fall back to plain text.
        updatePayButtonTexts();
    }

    private void updatePayButtonTexts() {

        // The shortfall is shown only when balance is combined with WeChat: price minus balance,
        // e.g. 30 - 12.5 gives "微信支付（¥17.50元）". The spans from index 4 shrink and grey the
        // bracketed part.
        if (wxPayCheckBox.isChecked() && balanceCheckBox.isChecked() && selectedTicket != null) {
            String text = "微信支付（¥" + moneyFormat.format(selectedTicket.getPrice() - activity.getLoginUserOutLine().getBalance()) + "元）";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#9E9D9D")), 4, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            wxPayCheckBox.setText(spannableString);
        } else {
            wxPayCheckBox.setText("微信支付");
        }

        // Same as the WeChat label, but "支付宝支付" is five characters long, so both spans start at
        // index 5.
        if (aliPayCheckBox.isChecked() && balanceCheckBox.isChecked() && selectedTicket != null) {
            String text = "支付宝支付（¥" + moneyFormat.format(selectedTicket.getPrice() - activity.getLoginUserOutLine().getBalance()) + "元）";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#9E9D9D")), 5, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            aliPayCheckBox.setText(spannableString);
        } else {
            aliPayCheckBox.setText("支付宝支付");
        }
    }

    private void showApplyInfo() {

        User user = AppContext.getSelf();

        // Verified members get locked fields prefilled from their account. The second field is
        // relabeled as a phone number and filled with the telephone, and onClick later sends
        // whatever it holds as idNumber.
        if (user.isIdcardAudit()) {

            //报名信息
            applyInfoView.setText("报名信息：（认证会员）");

            // 真约昵称
            nicknameView.setText("真约昵称：" + user.getNickName());

            //真实姓名
            realNameLabel.setText("真实姓名：");
            // The name on an existing order takes priority over the account name, so a repeat
            // application keeps the earlier real name.
            realNameEdit.setText(activity.getBuyerOrder() != null ? activity.getBuyerOrder().getBuyerRealName() : user.getName());

            //手机号
            idNumLabel.setText("手机号码：");
            idNumEdit.setText(user.getTelephone());

            // Disabling the fields and removing their background makes both read as plain,
            // uneditable text.
            realNameEdit.setEnabled(false);
            realNameEdit.setBackground(null);
            idNumEdit.setEnabled(false);
            idNumEdit.setBackground(null);

        } else {

            //报名信息
            applyInfoView.setText("报名信息：（请如实填写真实姓名和身份证号码）");

            // 真约昵称
            nicknameView.setText("真约昵称：" + user.getNickName());

            //真实姓名
            realNameLabel.setText("真实姓名：");

            //身份证号
            idNumLabel.setText("身份证号：");

            // Other users get editable, padded fields, which loadUserInfo prefills asynchronously.
            realNameEdit.setPadding(20, 0, 0, 0);
            idNumEdit.setPadding(20, 0, 0, 0);

            loadUserInfo();
        }
    }

    private void loadUserInfo() {

        HashMap<String, String> args = new HashMap<>();
        args.put("access_token", AppContext.getLoginInfo().accessToken);

        HttpClient.get().url(AppContext.getConfig().userInfoUrl)
                .params(args)
                .build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        // Only result code 1 fills the fields. Other codes and network errors
                        // leave them as they are and show no message.
                        if (response.getResultCode() == 1) {
                            realNameEdit.setText(response.getData().getName());
                            idNumEdit.setText(response.getData().getIdcard());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    private void initTicketList() {
        // Built from the event's ticket list; showActivity attaches the selection listener right
        // after this returns.
        ticketAdapter = new TicketSelectAdapter(mContext, activity.getTickets());
        ticketListView.setLayoutManager(new LinearLayoutManager(mContext));
        ticketListView.setAdapter(ticketAdapter);
    }

    private void bindListeners() {
        // Registers for WXPayResult and EventPayNotify; onDestroy unregisters.
        EventBus.getDefault().register(this);
        applyButton.setOnClickListener(this);
        balanceCheckBox.setOnCheckedChangeListener((v, isChecked) -> {

            // A free ticket can only be paid from the balance, so unchecking it is undone. The
            // nested setChecked(true) runs this listener again with isChecked true.
            if (!isChecked && selectedTicket != null && selectedTicket.getPrice() == 0d) {
                balanceCheckBox.setChecked(true);
                return;
            }

            updatePayButtonTexts();

            // The external methods are toggled only when the balance covers the price: checking
            // locks them off, unchecking reopens them. A balance below the price leaves them alone
            // so one of them can pay the shortfall.
            if (selectedTicket != null
                    && selectedTicket.getPrice() <= activity.getLoginUserOutLine().getBalance()) {
                if (isChecked) {
                    wxPayCheckBox.setChecked(false);
                    aliPayCheckBox.setChecked(false);
                    wxPayCheckBox.setEnabled(false);
                    aliPayCheckBox.setEnabled(false);
                } else {
                    wxPayCheckBox.setEnabled(true);
                    aliPayCheckBox.setEnabled(true);
                }
            }
        });
        wxPayCheckBox.setOnCheckedChangeListener((v, isChecked) -> {

            updatePayButtonTexts();

            if (!isChecked) return;

            // WeChat and Alipay exclude each other. Checking one clears the other, whose own
            // listener then redraws the labels and returns early because it is being unchecked.
            aliPayCheckBox.setChecked(false);
        });
        aliPayCheckBox.setOnCheckedChangeListener((v, isChecked) -> {

            updatePayButtonTexts();

            if (!isChecked) return;

            // Mirror of the WeChat listener, with the roles swapped.
            wxPayCheckBox.setChecked(false);
        });
    }

    /**
     * Called after a success report from WeChat or Alipay and from the pay notification, but it
     * does nothing until paidFlag is set. It then closes the progress dialog, posts
     * EventActivities(1) and moves the user on.
     */
    final void onPaid() {
        if (!paidFlag) return;

        DialogHelper.dismissProgressDialog();

        // 更新活动列表
        EventBus.getDefault().post(new EventActivities(1));

        // Tickets that need verification go straight to the order list; the others look up the new
        // order so its ticket can be opened.
        if (selectedTicket.isNeedVerify()) {
            DialogHelper.showMessageDialog(ActivitiesApplyActivity.this, getString(R.string.dialog_tittle_tips), "支付成功，请等待审核", (v) -> {
                openOrderList();
            });
        } else {
            DialogHelper.showMessageDialog(ActivitiesApplyActivity.this, getString(R.string.dialog_tittle_tips), "报名成功，请准时参加！", (v) -> {
                checkBuyerOrder();
            });
        }
    }

    // 返回活动订单列表
    private void openOrderList() {
        Intent intent = new Intent(mContext, ActivitiesOrderActivity.class);
        startActivity(intent);
        // finish removes this screen, so going back does not return to a completed form.
        finish();
    }

    // 检查买家自己订单，跳转到门票页面
    private void checkBuyerOrder() {

        // Reads the buyer order id from a fresh event detail. An error, a code other than 1, a
        // missing order or an orderId of 0 all fall back to the order list.
        HashMap<String, String> args = new HashMap<>();
        args.put("access_token", AppContext.getLoginInfo().accessToken);
        args.put("id", activity.getId() + "");

        HttpClient.get().url(AppContext.getConfig().partyDetailUrl)
                .params(args)
                .build()
                .execute(new JsonCallback<Activities.ListBean>(Activities.ListBean.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                        openOrderList();
                    }

                    @Override
                    public void onResponse(ApiResponse<Activities.ListBean> response) {
                        if (response.getResultCode() == 1) {

                            int orderId = 0;
                            if (response.getData() != null && response.getData().getBuyerOrder() != null) {
                                orderId = response.getData().getBuyerOrder().getOrderId();
                            }

                            if (orderId > 0) {
                                Intent intent = new Intent(mContext, ActivitiesTicketDetailActivity.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                                finish();
                            } else {
                                openOrderList();
                            }

                        } else {
                            openOrderList();
                        }
                    }

                });
    }

    @Override
    public void onClick(View view) {
        // Repeated taps that ClickThrottle reports are dropped before any checks run.
        if (ClickThrottle.isDuplicateCall())
            return;

        if (view.getId() == R.id.btn_apply) {

            // Checks run in this order and stop at the first failure: ticket, real name, second
            // field, then at least one payment method.
            if (selectedTicket == null) {
                ToastUtils.showToast(this.mContext, "请选择票种");
                return;
            }

            String realName = realNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(realName)) {
                ToastUtils.showToast(this.mContext, "请输入真实姓名");
                return;
            }

            // The second field holds the ID number, or the phone number for verified members as
            // set in showApplyInfo.
            String idNumber = idNumEdit.getText().toString().trim();
            if (StringUtils.isEmpty(idNumber)) {
                ToastUtils.showToast(this.mContext, "请输入身份证号");
                return;
            }

            if (!balanceCheckBox.isChecked()
                    && !wxPayCheckBox.isChecked()
                    && !aliPayCheckBox.isChecked()) {
                ToastUtils.showToast(this.mContext, "请勾选支付方式");
                return;
            }

            pay(realName, idNumber);
        }
    }

    private void pay(String realName, String idNumber) {

        // Three balance cases. A zero balance on a paid ticket uses the checked external method
        // alone. A balance that covers the price pays from the wallet. A partial balance sends
        // usingPocketMoney so the external method carries the rest.
        if (balanceCheckBox.isChecked()) {
            if (selectedTicket != null
                    && selectedTicket.getPrice() > 0
                    && activity.getLoginUserOutLine().getBalance() == 0) {

                if (wxPayCheckBox.isChecked()) {
                    payWithWechat(realName, idNumber, false);

                } else if (aliPayCheckBox.isChecked()) {
                    payWithAlipay(realName, idNumber, false);

                } else {
                    // With no external method checked, the user is told the balance is short and
                    // the balance box is cleared.
                    ToastUtils.showToast(mContext, "零钱不足，请选择微信或支付宝支付");
                    balanceCheckBox.setChecked(false);
                }

            } else if (selectedTicket != null && selectedTicket.getPrice() <= activity.getLoginUserOutLine().getBalance()) {
                // E.g. price 30 with balance 50 pays entirely from the balance. A free ticket also
                // lands here whenever the balance is not negative.
                payWithBalance(realName, idNumber);

            } else {
                if (wxPayCheckBox.isChecked()) {
                    // E.g. price 30, balance 12.5 and WeChat checked: the order is created with
                    // usingPocketMoney=1, matching the 17.50 shown on the WeChat label.
                    payWithWechat(realName, idNumber, true);

                } else if (aliPayCheckBox.isChecked()) {
                    payWithAlipay(realName, idNumber, true);

                } else {
                    ToastUtils.showToast(mContext, "零钱不足，请勾选上微信或支付宝支付");
                }
            }
        } else {
            // Balance is unchecked here, and onClick guarantees at least one box is checked, so
            // one of these two branches runs.
            if (wxPayCheckBox.isChecked()) {
                payWithWechat(realName, idNumber, false);

            } else if (aliPayCheckBox.isChecked()) {
                payWithAlipay(realName, idNumber, false);
            }
        }
    }

    private void payWithBalance(String realName, String idNumber) {

        // 首次未设置支付密码，转到设置支付密码的页面
        if (!PreferenceUtil.getBoolean(this, "isPayPasswordSet" + AppContext.getSelf().getUserId(), true)) {

            startActivity(new Intent(mContext, ChangePayPasswordActivity.class));
            return;
        }

        String totalFee = String.valueOf(selectedTicket.getPrice());

        PayPasswordDialog payDialog = new PayPasswordDialog(ActivitiesApplyActivity.this);
        payDialog.setAction("零钱支付");
        payDialog.setMoney(totalFee);
        payDialog.setOnInputFinishListener((password) -> {

            DialogHelper.showProgressDialog(ActivitiesApplyActivity.this);

            String token = AppContext.getLoginInfo().accessToken;
            String userId = AppContext.getSelf().getUserId();
            String timeStamp = String.valueOf(TimeUtil.getCurrentTime());
            // The request carries the timestamp and this digest, not the password: md5 over
            // md5(time), userId, token and md5(password), joined in that order.
            String secret = Md5Util.md5(Md5Util.md5(timeStamp + "") + userId + token + Md5Util.md5(password));

            Map<String, String> args = new HashMap<>();
            args.put("access_token", token);
            args.put("partyId", String.valueOf(activity.getId()));
            args.put("ticketId", String.valueOf(selectedTicket.getTicketId()));
            args.put("realName", realName);
            args.put("idNumber", idNumber);
            args.put("time", timeStamp);
            args.put("secret", secret);

            // Inside the lambda this still refers to the activity, which is passed to the result
            // callback together with CountableData as the expected type.
            HttpClient.post().url(AppContext.getConfig().partyBalancePayUrl)
                    .params(args)
                    .build()
                    .execute(new ActivitiesApplyResultCallback(this, CountableData.class));
        });

        payDialog.setOnDismissListener((payDialog1) -> {
        });

        payDialog.show();
    }

    private void payWithAlipay(String realName, String idNumber, boolean usingPocketMoney) {

        // The progress dialog covers the order request and is dismissed in both outcomes before
        // Alipay starts.
        DialogHelper.showProgressDialog(this);

        Map<String, String> args = new HashMap<>();
        args.put("access_token", AppContext.getLoginInfo().accessToken);
        args.put("partyId", String.valueOf(activity.getId()));
        args.put("ticketId", String.valueOf(selectedTicket.getTicketId()));
        args.put("realName", realName);
        args.put("idNumber", idNumber);
        // payType 1 selects Alipay on the shared order endpoint; usingPocketMoney is sent only
        // when the balance covers part of the price.
        args.put("payType", "1");
        if (usingPocketMoney) {
            args.put("usingPocketMoney", "1");
        }

        HttpClient.get().url(AppContext.getConfig().partyOrderPayUrl)
                .params(args)
                .build()
                .execute(new JsonCallback<SignResult>(SignResult.class) {
                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(ActivitiesApplyActivity.this);
                    }

                    @Override
                    public void onResponse(ApiResponse<SignResult> response) {
                        DialogHelper.dismissProgressDialog();

                        // If checkResult reports a failed response, nothing more happens here.
                        if (!CountableData.checkResult(ActivitiesApplyActivity.this, response))
                            return;

                        String orderInfo = response.getData().getOrderInfo();
                        AppLog.debug("onResponse: orderInfo = " + orderInfo);

                        AliPayHelper.callAliPay(ActivitiesApplyActivity.this, orderInfo, new AliPayHelper.AlipayCallback() {

                            @Override
                            public void onPaySuccess() {
                                // The dialog is shown again before onPaid, which closes it only
                                // once paidFlag is set. A failure only shows the message.
                                DialogHelper.showProgressDialog(ActivitiesApplyActivity.this);
                                onPaid();
                            }

                            @Override
                            public void onPayFailure(String message) {
                                ToastUtils.showToast(mContext, message);
                            }

                        });
                    }
                });
    }

    private void payWithWechat(String realName, String idNumber, boolean usingPocketMoney) {

        DialogHelper.showProgressDialog(this);

        Map<String, String> args = new HashMap<>();
        args.put("access_token", AppContext.getLoginInfo().accessToken);
        args.put("partyId", String.valueOf(activity.getId()));
        args.put("ticketId", String.valueOf(selectedTicket.getTicketId()));
        args.put("realName", realName);
        args.put("idNumber", idNumber);
        // payType 2 selects WeChat on the same endpoint that Alipay uses, and the response is read
        // as prepay fields instead of an order string.
        args.put("payType", "2");
        if (usingPocketMoney) {
            args.put("usingPocketMoney", "1");
        }

        HttpClient.get().url(AppContext.getConfig().partyOrderPayUrl)
                .params(args)
                .build()
                .execute(new JsonCallback<Balance>(Balance.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(mContext);
                    }

                    @Override
                    public void onResponse(ApiResponse<Balance> response) {

                        DialogHelper.dismissProgressDialog();

                        if (response.getResultCode() == 1 && response.getData() != null) {

                            // The request is filled from the server's fields plus the fixed
                            // package value "Sign=WXPay". sendReq only hands the request to
                            // WeChat, and the outcome arrives later in onWxPayResult.
                            PayReq request = new PayReq();
                            request.appId = response.getData().getAppId();
                            request.partnerId = response.getData().getPartnerId();
                            request.prepayId = response.getData().getPrepayId();
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = response.getData().getNonceStr();
                            request.timeStamp = response.getData().getTimeStamp();
                            request.sign = response.getData().getSign();
                            wxApi.sendReq(request);

                        } else {

                            // Any code other than 1, or missing data, shows the server message in
                            // a tip dialog.
                            DialogHelper.showTipDialog((Activity) mContext, response.getResultMsg(), null);
                        }
                    }

                });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWxPayResult(WXPayResult event) {
        final int errCode = event.getErrCode();

        // Only errCode 0 moves on: it shows the progress dialog again and calls onPaid, which
        // still waits for paidFlag. Every other code only shows a toast.
        if (errCode == 0) {
            DialogHelper.showProgressDialog(this);

            onPaid();

        } else if (errCode == -2) {
            ToastUtils.showToast(mContext, "支付失败");

        } else {
            ToastUtils.showToast(mContext, "用户取消支付");

        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPayNotify(EventPayNotify event) {
        // Type 0 sets paidFlag and runs onPaid. This is the only place the flag becomes true, so
        // each payment path finishes through here.
        if (event.getType() == 0) {
            paidFlag = true;
            onPaid();
        }
    }
}
