/*
 * Handles the server's reply to an activity sign-up made from ActivitiesApplyActivity, and
 * dismisses the progress dialog on every outcome. A failed call shows an error toast. A successful
 * reply lowers the locally held user balance by the selected ticket's price, shows a wait dialog
 * and posts an activities-type EventPayNotify on EventBus. Any other reply shows the server's
 * message in a tip dialog.
 */
package com.quadavia.im.ui.activities;

import com.quadavia.im.bean.event.EventPayNotify;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.util.ToastUtils;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import okhttp3.Call;

/**
 * Description : 报名回调
 */
class ActivitiesApplyResultCallback extends JsonCallback<CountableData> {

    final ActivitiesApplyActivity activity;

    ActivitiesApplyResultCallback(ActivitiesApplyActivity applyActivity, Class dataClass) {
        super(dataClass);
        activity = applyActivity;
    }

    @Override
    public void onError(Call call, Exception e) {
        DialogHelper.dismissProgressDialog();
        ToastUtils.showErrorToast(activity);
    }

    @Override
    public void onResponse(ApiResponse<CountableData> response) {
        DialogHelper.dismissProgressDialog();
        // Success needs both result code 1 and non-null data; a reply with code 1 but null data
        // takes the else branch and shows the server message.
        if (response.getResultCode() == 1 && response.getData() != null) {
            //本地余额减对应金额
            if (0.0 != activity.selectedTicket.getPrice()) {
                // A price of exactly 0.0 leaves the balance alone; e.g. a balance of 100 and a
                // price of 30 leaves 70.
                activity.loginManager.getUser().setBalance(
                        activity.loginManager.getUser().getBalance() - activity.selectedTicket.getPrice()
                );
            }
            // The wait dialog is shown before onPaid so it is already up when that handler
            // runs.
            DialogHelper.showWaitDialog(activity);
            EventBus.getDefault().post(new EventPayNotify(EventPayNotify.TYPE_ACTIVITIES));
        } else {
            DialogHelper.showTipDialog(activity, response.getResultMsg(), null);
        }
    }
}
