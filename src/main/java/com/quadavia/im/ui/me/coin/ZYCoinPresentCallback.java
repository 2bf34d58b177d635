/*
 * Handles the server's reply to a coin gift sent from ZYCoinPresentActivity. Both outcomes first
 * dismiss the shared progress dialog. A network error shows an error toast, and a result code
 * other than 1 shows the server's message. On code 1 it lowers the cached self user's coin count,
 * opens ZYCoinResultActivity with the amount and the friend's nickname, and closes the gift
 * screen.
 */
package com.quadavia.im.ui.me.coin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import okhttp3.Call;

/**
 * 转赠约币请求的回调类
 */

class ZYCoinPresentCallback extends JsonCallback<CountableData>{

    final ZYCoinPresentActivity activity;
    /**
     * Gift amount as the user entered it; it is parsed with Integer.valueOf on success, so it must
     * hold a whole number or the success path throws.
     */
    final String amount;

    ZYCoinPresentCallback(ZYCoinPresentActivity activity, Class clazz, String amount) {
        super(clazz);
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public void onError(Call call, Exception e) {
        DialogHelper.dismissProgressDialog();
        ToastUtils.showErrorToast(activity.context);
    }

    @Override
    public void onResponse(ApiResponse<CountableData> response) {
        DialogHelper.dismissProgressDialog();
        if (response.getResultCode() == 1) {
            ToastUtils.showToast(activity.context, "转赠成功");

            // The cached balance is adjusted locally rather than refetched, so the result screen,
            // which reads getZyCoinFormatStr, already shows the lowered value; e.g. 100 coins and
            // amount "30" leaves 70.
            activity.loginManager.getSelf()
                    .setZyCoin(activity.loginManager.getSelf().getZyCoin() - Integer.valueOf(amount));
            Intent intent = new Intent(activity.context, ZYCoinResultActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("nickname", activity.friend.getNickName());
            activity.startActivity(intent);

            // Finishing after startActivity removes the gift form, so back from the result screen
            // does not return to it.
            activity.finish();
        } else {
            DialogHelper.showMessageDialog((Activity) activity.context, response.getResultMsg(), (View.OnClickListener) null);
        }
    }
}
