/*
 * Lets the signed-in user request account cancellation after proving identity with name, ID
 * number, an SMS code and a reason. The SMS button opens an image-code dialog. A code entered
 * there requests the SMS, and success disables the button and drives a 60-second countdown through
 * countdownHandler. The cancel button asks for confirmation, checks the four inputs in order and
 * sends them with the access token. Success shows a dialog whose button wipes local data, logs out
 * and opens the login history screen.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.Code;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.storage.LocalDataCleaner;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CancelAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText idNumInput;
    private TextView phoneText;
    private TextView sendSmsButton;
    private EditText smsCodeInput;
    private EditText reasonInput;
    private TextView cancelAccountButton;
    /**
     * Seconds still shown on the SMS button. countdownHandler counts it down and puts it back to
     * 60 when the button is enabled again.
     */
    private int countdownSeconds = 60;
    /**
     * Message 1 is one tick and message 2 enables the button again. From 60 the ticks show 60 down
     * to 0, one a second. After showing 0 the count becomes -1, message 2 goes out at once and the
     * button reads 重新获取, about 60 seconds after the SMS was sent.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendSmsButton.setText(countdownSeconds + " S");
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        countdownHandler.sendEmptyMessage(2);
                    } else {
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    sendSmsButton.setText("重新获取");
                    sendSmsButton.setEnabled(true);
                    sendSmsButton.setBackground(getResources().getDrawable(R.drawable.bg_rect_green_r8));
                    // Restoring 60 here lets the next successful SMS start a full countdown.
                    countdownSeconds = 60;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancel);
        initTitleBar();
        findViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the countdown neither keeps rescheduling itself nor updates the
        // button after the screen is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("注销账号");
    }

    private void bindClickListeners() {
        sendSmsButton.setOnClickListener(this);
        cancelAccountButton.setOnClickListener(this);
    }

    private void findViews() {
        nameInput = findViewById(R.id.edt_name);
        idNumInput = findViewById(R.id.edt_id_num);
        phoneText = findViewById(R.id.tv_phone_num);
        sendSmsButton = findViewById(R.id.btn_sms_send);
        smsCodeInput = findViewById(R.id.edt_sms_code);
        reasonInput = findViewById(R.id.edt_content);
        cancelAccountButton = findViewById(R.id.btn_cancel_account);

        // Shown for reference only. The SMS request reads the number from AppContext again rather
        // than from this view.
        phoneText.setText(AppContext.getSelf().getTelephone());
    }

    private void showCancelSuccessDialog() {
        DialogHelper.showTipDialog(this, getString(R.string.dialog_tittle_tips),
                "注销成功，30天后将彻底注销您的账号，期间可重新登录取消账号注销！",
                view -> {
                    // Runs only when the user presses the success dialog's button. Local data is
                    // cleared and the user status set to 2 before logout, then the login history
                    // screen opens and this screen finishes.
                    LocalDataCleaner.getInstance(mContext).clear();
                    MyApplication.getInstance().userStatus = 2;
                    AppContext.logout();
                    LoginHelper.notifyLogout(mContext);
                    LoginHistoryActivity.start((Context) this);
                    finish();
                }, false);
    }

    private void requestSmsCode() {
        // The number comes from AppContext, not from phoneText.
        showImageCodeDialog(AppContext.getSelf().getTelephone());
    }

    private void showImageCodeDialog(String telephone) {
        // The image-code URL carries the number as a telephone query parameter, and the code typed
        // into the dialog is passed on with the same number.
        DialogHelper.showImageCodeDialog(this, AppContext.getConfig().imageCodeUrl + "?telephone=" + telephone, imgCode -> {
            requestSmsWithImageCode(telephone, imgCode);
        });
    }

    private void submitCancelRequest() {
        // Checks run in field order and stop at the first failure, which gets a toast and focus.
        // Nothing is sent unless all four pass.
        String realName = nameInput.getText().toString().trim();
        if (StringUtils2.isEmpty(realName)) {
            ToastUtils.showToast(mContext, "请输入真实姓名");
            nameInput.requestFocus();
            return;
        }

        String idcard = idNumInput.getText().toString().trim();
        if (StringUtils2.isEmpty(idcard)) {
            ToastUtils.showToast(mContext, "请输入身份证号");
            idNumInput.requestFocus();
            return;
        }

        String smsCode = smsCodeInput.getText().toString().trim();
        // The code must be exactly 6 characters after trimming; for example 12345 is refused.
        if (StringUtils2.isEmpty(smsCode) || smsCode.length() != 6) {
            ToastUtils.showToast(mContext, "请输入6位短信验证码");
            smsCodeInput.requestFocus();
            return;
        }

        String reason = reasonInput.getText().toString().trim();
        // The trimmed reason needs at least 10 characters: a 9-character reason is refused and a
        // 10-character one accepted.
        if (StringUtils2.isEmpty(reason) || reason.length() < 10) {
            ToastUtils.showToast(mContext, "请输入10个字以上的注销理由");
            reasonInput.requestFocus();
            return;
        }

        cancelAccount(realName, idcard, smsCode, reason);
    }

    @Override
    public void onClick(View v) {
        // Throttled taps are dropped before either action runs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel_account:
                // Checking happens only after the user confirms, so an empty form still shows the
                // confirm dialog first.
                DialogHelper.showOptionConfirmDialog(this, mContext.getString(R.string.dialog_tittle_tips), "你确定要注销本账号吗?", true, view -> {
                    submitCancelRequest();
                });
                break;
            case R.id.btn_sms_send:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    private void requestSmsWithImageCode(String telephone, String imgCode) {
        DialogHelper.showDefaultProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("telephone", telephone);
        params.put("imgCode" , imgCode);
        params.put("type", "44");
        HttpClient.get().url(AppContext.getConfig().sendSmsCodeUrl).params(params).build().execute(new JsonCallback<Code>(Code.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showRequestFailed(mContext);
            }

            @Override
            public void onResponse(ApiResponse<Code> response) {
                DialogHelper.dismissProgressDialog();
                if (response.getResultCode() == 1) {
                    // On success the button is greyed and disabled before the first tick, so it
                    // cannot be pressed again until message 2 enables it.
                    sendSmsButton.setEnabled(false);
                    sendSmsButton.setBackground(getResources().getDrawable(R.drawable.bg_rect_gray_r8));
                    countdownHandler.sendEmptyMessage(1);
                    ToastUtils.showToast(mContext,"发送成功");
                } else {
                    // A refusal shows the server message and leaves the button enabled for another
                    // try.
                    DialogHelper.showMessageDialog((Activity) mContext, response.getResultMsg(), null);
                }
            }
        });
    }

    private void cancelAccount(String realName, String idcard,
                               String smsCode, String reason) {
        DialogHelper.showDefaultProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token" , AppContext.getSelfStatus().accessToken);
        params.put("realName", realName);
        params.put("idcard", idcard);
        params.put("smsCode", smsCode);
        params.put("reason", reason);
        // The four inputs and the access token go as request parameters. Both callbacks close the
        // progress dialog first.
        HttpClient.get().url(AppContext.getConfig().cancelAccountUrl).params(params).build().execute(new JsonCallback<CountableData>(CountableData.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                DialogHelper.dismissProgressDialog();
                if (response.getResultCode() == 1) {
                    showCancelSuccessDialog();
                } else {
                    // A server refusal keeps the form and its contents, so the user can correct a
                    // field and confirm again.
                    DialogHelper.showMessageDialog((Activity) mContext, response.getResultMsg(), null);
                }
            }
        });
    }
}
