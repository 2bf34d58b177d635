/*
 * Collects the current, new and repeated pay password, checks them on the device, then posts their
 * MD5 hashes to the server and closes on success. onCreate reads the stored flag once into
 * hasPayPassword, and that one value then decides the title, whether the current-password row
 * shows, which checks submit runs and whether oldPayPassword is sent. submit runs its checks in a
 * fixed order and stops at the first that fails, so each tap shows at most one toast and sends
 * nothing unless all pass.
 */
package com.quadavia.im.ui.me.redpacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;
import okhttp3.Call;

/**
 * 设置 / 修改支付密码
 * <p>
 * The wallet pay password is 6 digits. With one already set (pref "isPayPasswordSet" + userId, true
 * unless the login said none is set) the current one is asked for as well. The server keeps the
 * password and checks it on every wallet payment, so it is sent there (payPasswordUpdateUrl:
 * access_token, oldPayPassword = md5(current) when one is set, payPassword = md5(new)); the pref is
 * set only after the server took it.
 */
public class ChangePayPasswordActivity extends BaseActivity {

    /**
     * Taken from PayPasswordDialog, so the length asked for here and the length the payment dialog
     * takes stay the same.
     */
    private static final int PASSWORD_LENGTH = PayPasswordDialog.PASSWORD_LENGTH;

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private boolean hasPayPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);

        // Default true: with no stored flag for this user the screen assumes a password exists and
        // asks for the current one.
        hasPayPassword = PreferenceUtil.getBoolean(this, payPasswordKey(), true);

        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(hasPayPassword ? "修改支付密码" : "设置支付密码");

        oldPasswordEdit = (EditText) findViewById(R.id.edt_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edt_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_confirm_password);
        // When hidden, oldPasswordEdit still exists but submit neither checks nor sends it,
        // because both uses sit behind hasPayPassword.
        findViewById(R.id.ly_old_password).setVisibility(hasPayPassword ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // A tap that ClickThrottle reports as a repeat is dropped, so quick double taps do not
            // start two requests.
            if (ClickThrottle.isDuplicateCall()) return;
            submit();
        });
    }

    /**
     * The key carries the user id, so each account on the device keeps its own flag; a logged-in
     * user is needed here.
     */
    private String payPasswordKey() {
        return "isPayPasswordSet" + loginManager.getSelf().getUserId();
    }

    /**
     * Length first, then digits: "12345a" fails on digits, "1234567" on length, and an empty field
     * fails on length.
     */
    private static boolean isValidPassword(String password) {
        return password.length() == PASSWORD_LENGTH && TextUtils.isDigitsOnly(password);
    }

    private void submit() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if (hasPayPassword && !isValidPassword(oldPassword)) {
            ToastUtils.showToast(context, "请输入6位数字的原支付密码");
            return;
        }
        if (!isValidPassword(newPassword)) {
            ToastUtils.showToast(context, "支付密码须为6位数字");
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(context, "两次输入的支付密码不一致");
            return;
        }
        // Only checked when a current password exists; on first setup there is nothing to compare
        // with.
        if (hasPayPassword && newPassword.equals(oldPassword)) {
            ToastUtils.showToast(context, "新支付密码不能与原支付密码相同");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getSession().accessToken);
        if (hasPayPassword) {
            params.put("oldPayPassword", Md5Util.md5(oldPassword));
        }
        params.put("payPassword", Md5Util.md5(newPassword));

        // Dismissed in both callbacks, on error and on any response.
        DialogHelper.showProgressDialog(this);
        HttpClient.post().url(loginManager.getConfig().payPasswordUpdateUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> response) {
                        DialogHelper.dismissProgressDialog();
                        // Only code 1 counts as taken; the user's pay password is recorded through
                        // MyApplication before the screen closes, and the toast wording follows
                        // hasPayPassword.
                        if (response.getResultCode() == 1) {
                            MyApplication.getInstance().savePayPassword(loginManager.getSelf().getUserId(), 1);
                            ToastUtils.showToast(context, hasPayPassword ? "支付密码已修改" : "支付密码已设置");
                            finish();
                        } else if (TextUtils.isEmpty(response.getResultMsg())) {
                            ToastUtils.showToast(context, R.string.data_exception);
                        } else {
                            ToastUtils.showToast(context, response.getResultMsg());
                        }
                    }
                });
    }
}
