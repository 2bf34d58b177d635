/*
 * Shows a pending account cancellation and lets the user undo it, then signs the user in. It works
 * from intent extras rather than a session: access_token for both requests, and data, phoneNumber
 * and digestPwd for the login that follows. Opening loads the cancellation's apply and close
 * times, and only then is the revert button wired to a confirm dialog and the revert request.
 * After a successful revert, the tip dialog's button runs the login step, which routes to
 * basic-info entry or to data download.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.LoginRegisterResult;
import com.quadavia.im.bean.me.PrivacySetting;
import com.quadavia.im.bean.me.account.CancelAccountDetail;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.DateFormatUtil;
import com.quadavia.im.view.MergerStatus;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;

import okhttp3.Call;

public class CancelAccountRevertActivity extends BaseActivity {
    private TextView revertButton;
    private TextView limitDateText;

    public CancelAccountRevertActivity() {
        // Set in the constructor, before any lifecycle callback runs.
        disableLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancel_revert);
        initTitleBar();
        findViews();
        loadCancelDetail();
    }

    private void loadCancelDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", getIntent().getStringExtra("access_token"));
        HttpClient.get().url(AppContext.getConfig().cancelAccountDetailUrl).params(params).build().execute(new JsonCallback<CancelAccountDetail>(CancelAccountDetail.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<CancelAccountDetail> response) {
                DialogHelper.dismissProgressDialog();
                // A result code other than 1 only shows a toast, and the revert button then gets
                // no listener.
                if (response.getResultCode() == 1) {
                    showCancelDetail(response.getData());
                } else {
                    ToastUtils.showToast(mContext, response.getResultMsg());
                }
            }
        });
    }

    private void showCancelDetail(CancelAccountDetail detail) {
        // Both times use the same pattern and are shown as one range, apply time first.
        String applyTime = DateFormatUtil.formatDate(detail.getApplyTime(), "yyyy年MM月dd日HH:mm");
        String reverTime = DateFormatUtil.formatDate(detail.getCloseTime(), "yyyy年MM月dd日HH:mm");
        limitDateText.setText(applyTime + "-" + reverTime);

        // The listener is attached only after the detail loads, so taps before that, or after a
        // failed load, do nothing.
        revertButton.setOnClickListener(v -> {
            DialogHelper.showConfirmDialog(this, getString(R.string.dialog_tittle_tips),
                    "即将为你恢复帐号", view1 -> {
                        requestRevert();
            });
        });
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        ImageView backImage = findViewById(R.id.btn_back);
        backImage.setImageResource(R.mipmap.ic_title_black_back_arrow);
        backImage.setOnClickListener(v -> {
            finish();
        });
        MergerStatus mergerStatus = findViewById(R.id.mergerStatus);
        mergerStatus.setBackgroundColor(getResources().getColor(R.color.Grey_200));
    }

    private void findViews() {
        revertButton = findViewById(R.id.btn_revert);
        limitDateText = findViewById(R.id.tv_revert_limit_date);
    }

    private void requestRevert() {
        DialogHelper.showDefaultProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        // Uses the same access_token extra as the detail request.
        params.put("access_token", getIntent().getStringExtra("access_token"));
        HttpClient.get().url(AppContext.getConfig().revertCancelAccountUrl).params(params).build().execute(new JsonCallback<CountableData>(CountableData.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                DialogHelper.dismissProgressDialog();
                if (response.getResultCode() == 1) {
                    showRevertSuccessDialog();
                } else {
                    DialogHelper.showMessageDialog((Activity) mContext, response.getResultMsg(), null);
                }
            }
        });
    }

    /**
     * 恢复账号成功
     */
    private void showRevertSuccessDialog() {
        DialogHelper.showTipDialog(this, getString(R.string.dialog_tittle_tips),
                "恢复帐号成功", view -> proceedAfterRevert(), false);
    }

    // 登录流程
    private void proceedAfterRevert() {
        LoginRegisterResult data = (LoginRegisterResult) getIntent().getSerializableExtra("data");
        // Without the data extra nothing happens and the screen stays open after the revert.
        if (data == null) return;
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        String digestPwd = getIntent().getStringExtra("digestPwd");
        if (LoginHelper.setLoginUser(mContext, loginManager,
                phoneNumber, digestPwd, data)) {
            // userStatus is read after setLoginUser returns. A value of 1 leads to basic-info
            // entry; any other value saves the pay password and privacy settings under data's user
            // id before data download.
            if (MyApplication.getInstance().userStatus == 1) {
                startActivity(new Intent(mContext, FillBasicInfoActivity.class));
            } else {
                MyApplication.getInstance().savePayPassword(
                        data.getUserId(), data.getPayPassword()
                );
                PrivacySetting setting = data.getSettings();
                MyApplication.getInstance().savePrivacySetting(data.getUserId(), setting);
                startActivity(new Intent(mContext, DataDownloadActivity.class));
            }
            finish();
        } else {
            // A false return keeps the screen open with a toast, though the account has already
            // been restored.
            ToastUtils.showToast(mContext, getString(R.string.tip_incomplete_information));
        }
    }
}
