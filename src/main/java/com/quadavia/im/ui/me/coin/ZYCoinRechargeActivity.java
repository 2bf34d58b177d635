/*
 * Lets the user choose a coin recharge denomination and a payment method, then starts that
 * payment. onCreate asks the dict endpoint for the denomination list, and picking an item in
 * CoinRechargeAdapter stores amount and rechargeItem, which onSubmit needs before it branches.
 * Paying from balance asks for a pay password, posts a hashed secret and leaves the reply to
 * ZYCoinRechargeCallback. WeChat payment fetches signed order fields from the server and hands
 * them to the WeChat SDK, whose outcome arrives later as a WXPayResult event on EventBus. The
 * activity registers with EventBus in bindListeners and unregisters in onDestroy.
 */
package com.quadavia.im.ui.me.coin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadavia.im.R;
import com.quadavia.im.adapter.CoinRechargeAdapter;
import com.quadavia.im.bean.WXPayResult;
import com.quadavia.im.bean.me.DictEntity;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.bean.redpacket.Balance;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.redpacket.alipay.AliPayHelper;
import com.quadavia.im.ui.me.redpacket.PayPasswordDialog;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.view.MessageDialog2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 充值真约币
 */

public class ZYCoinRechargeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Not private because ZYCoinRechargeCallback rewrites this label with the new balance after a
     * successful recharge.
     */
    RadioButton balanceRadio;
    private RadioButton wxRadio;
    private RadioButton aliRadio;
    private TextView amountText;
    private TextView nextButton;
    /**
     * Price of the selected denomination; it stays 0 until the adapter reports a choice.
     */
    private int amount;

    private IWXAPI wxApi;

    /**
     * Server-side key of the chosen denomination; null means nothing is selected yet, which
     * onSubmit checks first.
     */
    private String rechargeItem;
    private List<DictItem> coinList;
    private CoinRechargeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_zycoin_recharge);
        setupActionBar();
        findViews();
        // findViews must run before initData, since initData writes the balance label; the
        // denomination list loads asynchronously and fills the RecyclerView when its reply
        // arrives.
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("充值约币");
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        balanceRadio = (RadioButton) findViewById(R.id.rdo_balance);
        wxRadio = (RadioButton) findViewById(R.id.rdo_wx);
        aliRadio = (RadioButton) findViewById(R.id.rdo_alias);
        amountText = (TextView) findViewById(R.id.tv_recharge_amount);
        nextButton = (TextView) findViewById(R.id.btn_next);
    }

    private void initData() {
        loadRechargeList();
        balanceRadio.setText("零钱（￥" + loginManager.getSelf().getBalance() + "）");
        // wxApi must be created and registered here before onSubmit queries its support level or
        // payWithWechat sends a request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void bindListeners() {
        nextButton.setOnClickListener(view -> onSubmit());
        EventBus.getDefault().register(this);
    }

    /**
     * 点击下一步，确认充值信息，并调用不同的接口判断是否使用零钱、支付宝或者微信进行
     * 充值
     */
    private void onSubmit() {
        // Every payment path sends the price as a string parameter, so the int is converted once
        // here.
        String amountStr = String.valueOf(amount);
        if (rechargeItem == null) {
            ToastUtils.showToast(context, "请选择充值金额");
            return;
        }
        if (balanceRadio.isChecked()) {
            // Checked against the cached balance only; e.g. choosing 50 with a balance of 30 stops
            // here with a toast and sends nothing.
            if (Integer.valueOf(amountStr) > loginManager.getSelf().getBalance()) {
                ToastUtils.showToast(context, "充值金额不能大于零钱余额");
                return;
            }
            payWithBalance(amountStr);
        } else if (wxRadio.isChecked()) {
            // A support level below this constant is treated as WeChat being unusable, so a tip is
            // shown instead of starting a payment.
            if (wxApi.getWXAppSupportAPI() < 570425345) {
                Toast.makeText(getApplicationContext(), R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
            } else {
                payWithWechat(amountStr);
            }
        } else if (aliRadio.isChecked()) {
            payWithAlipay(amountStr);
        } else {
            ToastUtils.showToast(context, "请选择充值方式");
        }
    }

    /**
     * Receives the WeChat payment outcome posted on EventBus; main-thread delivery is needed
     * because it shows a dialog. Code 0 maps to success, -2 to cancel, and every other code to
     * failure.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWxPayResult(WXPayResult result) {
        MessageDialog2 dialog = new MessageDialog2(ZYCoinRechargeActivity.this);
        String message;
        if (result.getErrCode() == 0) {
            message = getString(R.string.recharge_success);
        } else if (result.getErrCode() == -2) {
            message = getString(R.string.recharge_cancel);
        } else {
            message = getString(R.string.recharge_failed);
        }
        dialog.setMessage(message, null);
        dialog.show();
    }

    /**
     * 使用支付宝对真约币进行充值
     * @param chargeAmt
     */
    private void payWithAlipay(String chargeAmt) {
        // The Alipay flow, including its request and result handling, lives entirely in
        // AliPayHelper.
        AliPayHelper.recharge(this, loginManager, chargeAmt, rechargeItem);
    }

    private void payWithWechat(String chargeAmt) {
        DialogHelper.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getSession().accessToken);
        params.put("price", chargeAmt);
        params.put("rechargeCoinItem", rechargeItem);
        // moneyType and payType are sent as fixed values for this request.
        params.put("moneyType", "1");
        params.put("payType", "2");
        HttpClient.get()
                .url(loginManager.getConfig().rechargeCoinPayUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Balance>(Balance.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkErrorToast(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<Balance> response) {
                        DialogHelper.dismissProgressDialog();
                        // Both a code of 1 and non-null data are required, because every PayReq
                        // field below is read from the data.
                        if (response.getResultCode() == 1 && response.getData() != null) {
                            // do wechat process
                            PayReq request = new PayReq();
                            request.appId = response.getData().getAppId();
                            request.partnerId = response.getData().getPartnerId();
                            request.prepayId = response.getData().getPrepayId();
                            // Fixed package value the WeChat app-pay request expects, unlike the
                            // other fields, which the server signs.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = response.getData().getNonceStr();
                            request.timeStamp = response.getData().getTimeStamp();
                            request.sign = response.getData().getSign();
                            // Hands the order to the WeChat app; the payment result comes back
                            // through onWxPayResult, not through this callback.
                            wxApi.sendReq(request);
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, response.getResultMsg(), (View.OnClickListener) null);
                        }
                    }
                });
    }

    private void payWithBalance(String chargeAmt) {
        // Nothing is sent until the user finishes entering the pay password in this dialog.
        PayPasswordDialog dialog = new PayPasswordDialog(this);
        dialog.setDescription("零钱充值真约币");
        dialog.setAmount(chargeAmt);
        dialog.setOnInputFinishListener((String password) -> {
            DialogHelper.showProgressDialog(ZYCoinRechargeActivity.this);
            String accessToken = loginManager.getSession().accessToken;
            String userId = loginManager.getSelf().getUserId();
            String time = String.valueOf(TimeUtil.currentTime());
            // Secret is md5(md5(time + price) + userId + accessToken + md5(password)), so the
            // plain password never goes into the parameters; e.g. price "50" at time t starts from
            // md5(t + "50").
            String secret = Md5Util.md5(Md5Util.md5(time + chargeAmt) + userId + accessToken + Md5Util.md5(password));
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("price", chargeAmt);
            //已从服务器取得rechargeCoinItem
            params.put("rechargeCoinItem", rechargeItem);
            params.put("time", time);
            params.put("secret", secret);
            HttpClient.post().url(loginManager.getConfig().balanceRechargeCoinUrl)
                    .params(params)
                    .build()
                    .execute(new ZYCoinRechargeCallback(ZYCoinRechargeActivity.this, CountableData.class, chargeAmt));
        });
        // Any dismissal of the password dialog finishes this activity.
        dialog.setOnDismissListener(dialog1 -> finish());
        dialog.show();
    }

    /**
     * 从服务器获取可供选择的真约币充值面额
     */
    private void loadRechargeList() {
        Map<String, String> params = new HashMap<>();
        // The codes parameter selects which dictionary list the server returns; the reply's
        // recharge_coin_list feeds showRechargeOptions.
        params.put("codes", "recharge_coin_list");
        HttpClient.get()
                .url(loginManager.getConfig().dictUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<DictEntity>(DictEntity.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Without the list nothing can be chosen, so the dialog's button closes
                        // the screen.
                        DialogHelper.showMessageDialog((Activity) context, getString(R.string.net_exception), v -> finish());
                    }

                    @Override
                    public void onResponse(ApiResponse<DictEntity> response) {
                        if (response != null && response.getData() != null) {
                            showRechargeOptions(response.getData());
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, response.getResultMsg(), v -> finish());
                        }
                    }
                });


    }

    /**
     * 调用CoinRechargeAdapter调整UI，选择充值约币的面额，以便和后台交互
     * @param entity
     */
    private void showRechargeOptions(DictEntity entity) {
        coinList = entity.getRecharge_coin_list();
        adapter = new CoinRechargeAdapter(context, coinList, new CoinRechargeAdapter.OnCoinSelectedListener() {
            @Override
            public void onItemChecked(int checked, String item) {
                // The adapter's callback is the only place amount and rechargeItem are set, so a
                // later pick overwrites an earlier one.
                amount = checked;
                rechargeItem = item;
                String content = "总计：￥" + amount + "元";
                SpannableString ss = new SpannableString(content);
                // The span starts at index 2, the full-width colon, so for amount 50 the text
                // "总计：￥50元" shows "：￥50元" in orange.
                ss.setSpan(new ForegroundColorSpan(0xffff7117), 2, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                amountText.setText(ss);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

}
