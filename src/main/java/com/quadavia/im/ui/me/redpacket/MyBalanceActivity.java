/*
 * Shows the wallet balance at once from the balance kept on the logged-in user, then asks the
 * server for the current one. A successful answer is written back onto that user and replaces the
 * shown figure; a failed one only shows a toast and leaves the earlier figure on screen.
 */
package com.quadavia.im.ui.me.redpacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.redpacket.Balance;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import okhttp3.Call;

/**
 * 我的零钱
 * <p>
 * Shows the wallet balance. The balance kept with the logged-in user shows at once; the server's
 * balance (balanceUrl) then replaces it and is kept with the user, as the coin screen does.
 */
public class MyBalanceActivity extends BaseActivity {
    private TextView balanceText;

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_balance);
    }

    /**
     * DecimalFormat rounds to two places, so 3.456 shows as "￥3.46".
     */
    private void showBalance(double balance) {
        // Two decimals, e.g. 12.5 shows as "￥12.50".
        balanceText.setText("￥" + new DecimalFormat("0.00").format(balance));
    }

    private void loadBalance() {
        Map<String, String> params = new HashMap<>();
        // The token comes from coreManager's login session; the request carries nothing else.
        params.put("access_token", coreManager.getTokenInfo().accessToken);
        HttpClient.get().url(coreManager.getApiUrls().balanceUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Balance>(Balance.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The figure shown from the kept balance stays as it was.
                        ToastUtils.showNetError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<Balance> response) {
                        // Both a code of 1 and a data body are needed; code 1 with no data goes to
                        // the message branches below.
                        if (response.getResultCode() == 1 && response.getData() != null) {
                            double balance = response.getData().getBalance();
                            User self = coreManager.getSelf();
                            // With no logged-in user the server's balance is still shown, only not
                            // kept.
                            if (self != null) {
                                self.setBalance(balance);
                            }
                            showBalance(balance);
                        } else if (TextUtils.isEmpty(response.getResultMsg())) {
                            ToastUtils.showToast(context, R.string.data_exception);
                        } else {
                            ToastUtils.showToast(context, response.getResultMsg());
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);
        initTitleBar();
        balanceText = (TextView) findViewById(R.id.tv_balance);
        User self = coreManager.getSelf();
        // With no user, "￥0.00" shows until the server answers.
        showBalance(self != null ? self.getBalance() : 0);
        loadBalance();
    }
}
