/*
 * Shows the user's coin balance and routes to the earn, recharge, transfer, details, usage and
 * pay-password screens. onCreate sets up the title bar, looks up the views and reads the per-user
 * pay-password flag from preferences, then requests the balance and finally binds the click
 * handlers. Each balance reply writes both the cash balance and the coin balance into the shared
 * user info before updating the label, and onResume requests it again. payPasswordSet and
 * payPasswordChanged record whether the user has been sent to the password screen, so the button
 * label is re-read from preferences only in that case.
 */
package com.quadavia.im.ui.me.coin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.redpacket.Balance;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.groupchat.SelectContactsActivity;
import com.quadavia.im.ui.me.InviteActivity;
import com.quadavia.im.ui.me.redpacket.ChangePayPasswordActivity;
import com.quadavia.im.ui.tool.WebViewActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class MyZYCoinActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCurrency;
    private TextView obtainButton;
    private TextView rechargeButton;
    private TextView presentButton;
    private TextView currencyExplainButton;
    private TextView payPasswordModifyButton;

    /**
     * Becomes true once preferences report a pay password and is never reset here, so after that
     * onResume stops re-reading the flag.
     */
    private boolean payPasswordSet = false;
    /**
     * Set each time ChangePayPasswordActivity is launched; onResume re-reads the preference only
     * when this is true and payPasswordSet is still false.
     */
    private boolean payPasswordChanged = false;

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("我的约币");
        TextView detailsButton = findViewById(R.id.tv_menu_right);
        detailsButton.setOnClickListener(this);

        SpannableString content = new SpannableString("收支明细");
        // The range 0 to 4 covers all four characters of the label, so the whole text is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        detailsButton.setText(content);
    }

    private void loadBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appState.getSession().accessToken);

        HttpClient.get().url(appState.getApiConfig().balanceUrl)
                .params(params)
                .build().execute(new JsonCallback<Balance>(Balance.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(ApiResponse<Balance> response) {
                if (response.getResultCode() == 1 && response.getData() != null) {
                    // Locale.US symbols force a '.' separator so that Double.parseDouble can read
                    // the formatted text back; this rounds the cash balance to two places, e.g.
                    // 3.14159 becomes "3.14" and then 3.14.
                    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    Balance balance = response.getData();
                    appState.getUserInfo().setBalance(Double.parseDouble(df.format(balance.getBalance())));
                    appState.getUserInfo().setZyCoin(balance.getCoinBalance());
                    // The stored coin value keeps its full precision and only the label is
                    // rounded; this formatter uses the default locale, so the separator can differ
                    // from the cash balance above.
                    tvCurrency.setText(new DecimalFormat("0.00").format(balance.getCoinBalance()));
                } else {
                    // Reached both for a result code other than 1 and for a reply with no data.
                    ToastUtils.showDefaultError(context);
                }
            }
        });

    }

    private void bindClickListeners() {
        obtainButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        presentButton.setOnClickListener(this);
        currencyExplainButton.setOnClickListener(this);
        payPasswordModifyButton.setOnClickListener(this);
    }

    private void findViews() {
        tvCurrency = (TextView) findViewById(R.id.tv_my_currency);
        obtainButton = (TextView) findViewById(R.id.btn_obtain);
        rechargeButton = (TextView) findViewById(R.id.btn_recharge);
        presentButton = (TextView) findViewById(R.id.btn_present);
        currencyExplainButton = (TextView) findViewById(R.id.btn_currency_explain);
        payPasswordModifyButton = (TextView) findViewById(R.id.btn_pay_pw_modify);
        // Must run after payPasswordModifyButton has been looked up, because it sets that button's
        // text.
        refreshPayPasswordButton();
    }

    private void refreshPayPasswordButton() {
        // The key joins a fixed prefix with the user id, so each account has its own flag; a
        // missing key defaults to true and is treated as set.
        boolean hasPayPassword = PreferenceUtil.getBoolean(this, "isPayPasswordSet"
                + appState.getUserInfo().getUserId(), true);
        if (!hasPayPassword) {
            payPasswordModifyButton.setText("设置支付密码");
        } else {
            payPasswordModifyButton.setText("修改支付密码");
            // Only this branch assigns the field, so a false preference leaves an earlier true
            // value in place.
            payPasswordSet = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any screen is opened.
        if (ClickThrottle.isDuplicateCall()) return;
        switch (v.getId()) {
            case R.id.btn_obtain:
                startActivity(new Intent(context, InviteActivity.class));
                break;
            case R.id.btn_recharge:
                startActivity(new Intent(context, ZYCoinRechargeActivity.class));
                break;
            case R.id.btn_present:
                // Checks run in order: identity audit, then pay password, and only then contact
                // selection, so the transfer screen opens only when both pass.
                if (!appState.getUserInfo().isIdcardAudit()) {
                    DialogHelper.showAlertDialog(this, context.getString(R.string.dialog_tittle_tips),
                            "非认证用户不能转赠约币\n马上去认证?",
                            v1 ->
                                    startActivity(new Intent(context, AuthActivity.class)));
                    return;
                }
                if (!payPasswordSet) {
                    ToastUtils.showToast(context, "请先设置支付密码");
                    // Marks the trip to the password screen so onResume re-reads the flag and
                    // updates the button when the user returns.
                    payPasswordChanged = true;
                    startActivity(new Intent(context, ChangePayPasswordActivity.class));
                    return;
                }
                Intent presentIntent = new Intent(context, SelectContactsActivity.class);
                presentIntent.putExtra("isZYCoinPresent", true);
                presentIntent.putExtra("isNeedAuth", true);
                startActivity(presentIntent);
                break;
            // The title-bar details label registered in initTitleBar shares this listener.
            case R.id.tv_menu_right:
                startActivity(new Intent(context, ZYCoinDetailsActivity.class));
                break;
            case R.id.btn_currency_explain:
                WebViewActivity.startWithUrlAndTitle(context, appState.getApiConfig().coinUsageUrl, "约币用途");
                break;
            case R.id.btn_pay_pw_modify:
                payPasswordChanged = true;
                startActivity(new Intent(context, ChangePayPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_zycoin);
        initTitleBar();
        findViews();
        // The request is asynchronous, so the balance label fills in only after the reply,
        // possibly after the listeners are bound.
        loadBalance();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tvCurrency is non-null once findViews has run; because onResume also follows onCreate, a
        // fresh launch requests the balance twice.
        if (tvCurrency != null) {
            loadBalance();
        }
        // Re-reads preferences only while no password is known and the password screen has been
        // opened.
        if (!payPasswordSet && payPasswordChanged) {
            refreshPayPasswordButton();
        }
    }
}
