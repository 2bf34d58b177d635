/*
 * Handles the server's reply to a recharge paid from balance, sent by ZYCoinRechargeActivity. Both
 * outcomes first dismiss the shared progress dialog. A network error also finishes the activity
 * and shows an error toast. When the code is 1 and data is present, the cached balance drops and
 * the coin count rises by the same amount, and the still-open activity's balance label is
 * refreshed.
 */
package com.quadavia.im.ui.me.coin;

import android.app.Activity;
import android.view.View;

import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import okhttp3.Call;

/**
 * 零钱充值真约币，完成后提醒充值成功的回调
 */

class ZYCoinRechargeCallback extends JsonCallback<CountableData> {
    final ZYCoinRechargeActivity activity;
    /**
     * Price string from the activity; it is parsed with Integer.valueOf, so it must hold a whole
     * number.
     */
    final String amount;

    ZYCoinRechargeCallback(ZYCoinRechargeActivity activity, Class clazz, String amount) {
        super(clazz);
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public void onError(Call call, Exception e) {
        DialogHelper.dismissProgressDialog();
        activity.finish();
        ToastUtils.showErrorToast(activity.context);
    }

    @Override
    public void onResponse(ApiResponse<CountableData> response) {
        DialogHelper.dismissProgressDialog();
        if (response.getResultCode() == 1 && response.getData() != null) {
            ToastUtils.showToast(activity.context, "充值成功");

            // Both cached values move by the same amount; e.g. balance 80, coins 10 and amount
            // "50" become balance 30 and coins 60.
            activity.loginManager.getSelf()
                    .setBalance(activity.loginManager.getSelf().getBalance() - Integer.valueOf(amount));
            activity.loginManager.getSelf()
                    .setZyCoin(activity.loginManager.getSelf().getZyCoin() + Integer.valueOf(amount));

            // Writes the activity's package-private field directly, using the same label format as
            // ZYCoinRechargeActivity.initData.
            activity.balanceRadio.setText("零钱（￥" + activity.loginManager.getSelf().getBalance() + "）");
        } else {
            DialogHelper.showMessageDialog((Activity) activity.context, response.getResultMsg(), (View.OnClickListener) null);
        }
    }
}
