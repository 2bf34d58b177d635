/* Stands in for the Alipay SDK: no Alipay SDK exists here, so every payment attempt answers
   "not paid" (cancelled) and nothing is charged. */
package com.quadavia.im.ui.me.redpacket.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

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
     * Recharges coins with Alipay: the payment answers cancelled, which is shown to the user.
     * session is the caller's login manager (ui.base.AppContext); it is not needed here.
     */
    public static void recharge(final Activity activity, Object session, String amount, String rechargeItem) {
        callAliPay(activity, null, new AlipayCallback() {
            @Override
            public void onPaySuccess() {
            }

            @Override
            public void onPayFailure(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
