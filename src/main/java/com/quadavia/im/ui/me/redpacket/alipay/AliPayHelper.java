/* Stands in for the Alipay SDK: no Alipay SDK exists here, so every payment attempt answers
   "not paid" (cancelled) and nothing is charged. */
package com.quadavia.im.ui.me.redpacket.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;
import okhttp3.Call;

public class AliPayHelper {
    private static final String CANCELLED = "支付已取消";

    public interface AlipayCallback {
        void onPaySuccess();

        void onPayFailure(String message);
    }

    /** Pays the signed order: always reported as cancelled, on the main thread. */
    public static void callAliPay(Activity activity, String orderInfo, final AlipayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayFailure(CANCELLED));
    }

    /**
     * Recharges coins with Alipay: asks the server for an Alipay order of the amount and item
     * (rechargeCoinPayUrl, payType 1) and pays it with callAliPay; its answer is shown to the user.
     * session is the caller's login manager (ui.base.AppContext), whose members are static.
     */
    public static void recharge(final Activity activity, Object session, String amount, String rechargeItem) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("price", amount);
        params.put("rechargeCoinItem", rechargeItem);
        params.put("moneyType", "1");
        params.put("payType", "1");
        DialogHelper.showProgressDialog(activity);
        HttpClient.get().url(AppContext.getConfig().rechargeCoinPayUrl).params(params).build()
                .execute(new JsonCallback<SignResult>(SignResult.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkErrorToast(activity);
                    }

                    @Override
                    public void onResponse(ApiResponse<SignResult> response) {
                        DialogHelper.dismissProgressDialog();
                        if (!CountableData.checkResult(activity, response)) {
                            return;
                        }
                        callAliPay(activity, response.getData().getOrderInfo(), new AlipayCallback() {
                            @Override
                            public void onPaySuccess() {
                            }

                            @Override
                            public void onPayFailure(String message) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
}
