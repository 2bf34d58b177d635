/*
 * onCreate wires the views and reads the thirdToken extra, whose presence opens the screen in
 * register mode; the switch text toggles the mode by hand. submit() checks the account and
 * password and posts the account with an MD5 digest of the password to the register or login URL
 * the mode picks. It sorts the reply three ways: a closing account goes to
 * CancelAccountRevertActivity, an accepted one is stored by LoginHelper.setLoginUser and routed by
 * onLoggedIn, and anything else shows a tip. The WeChat button only sends the auth request.
 */
package com.quadavia.im.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.AppSession;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.LoginRegisterResult;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.helper.LoginInputHelper;
import com.quadavia.im.ui.base.ActionBackActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.wxapi.WXUserInfoClient;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import okhttp3.Call;

/**
 * The login screen, which also registers a new account: a phone number (or user name) and a
 * password. A new account goes on to fill in its basic profile; a login to the data sync. A
 * WeChat sign-in comes back here (extra thirdToken, from wxapi.WXEntryActivity) to register the
 * account whose profile the WeChat one fills in.
 */
public class LoginHistoryActivity extends ActionBackActivity {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView switchText;
    /**
     * Picks both the endpoint submit() posts to and the title, button and switch labels; it is
     * written only in setRegisterMode, so the labels always match it.
     */
    private boolean registerMode;
    /**
     * Null unless the screen was opened with the thirdToken extra; it is passed on unchanged to
     * FillBasicInfoActivity when the account still needs its profile.
     */
    private String thirdToken;

    /** Opens the login screen in place of every screen open now. */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginHistoryActivity.class);
        // CLEAR_TASK finishes every activity in the task so back cannot return to them, and
        // NEW_TASK lets a non-Activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        AppSession session = AppContext.getConfig();
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        switchText = findViewById(R.id.tv_register);
        LoginInputHelper.setLoginTitle((TextView) findViewById(R.id.tv_login), session);
        LoginInputHelper.setLoginHint(phoneEdit, session);
        loginButton.setOnClickListener(v -> submit());
        switchText.setOnClickListener(v -> setRegisterMode(!registerMode));
        findViewById(R.id.btn_wechat_login).setOnClickListener(v -> sendWeChatAuth());
        thirdToken = getIntent().getStringExtra("thirdToken");
        // Must run after the views are found, since setRegisterMode writes to loginButton and
        // switchText.
        setRegisterMode(thirdToken != null);
    }

    /** Asks WeChat to sign the user in; WeChat answers wxapi.WXEntryActivity. */
    private void sendWeChatAuth() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WXUserInfoClient.APP_ID, false);
        // Without WeChat installed the request could not be delivered, so only a toast is shown.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(this, R.string.tip_no_wechat_login);
            return;
        }
        // The app id is registered before the request is sent, and the state value travels with it
        // so the answer can be matched to a login request.
        wxApi.registerApp(WXUserInfoClient.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wxApi.sendReq(req);
    }

    private void setRegisterMode(boolean registerMode) {
        this.registerMode = registerMode;
        setTitle(registerMode ? R.string.register : R.string.login);
        loginButton.setText(registerMode ? R.string.register : R.string.login);
        switchText.setText(registerMode ? R.string.login_account : R.string.register_account);
    }

    private void submit() {
        AppSession session = AppContext.getConfig();
        final String account = phoneEdit.getText().toString().trim();
        // The account is trimmed, but the password is used as typed, spaces included; only an
        // empty password is refused.
        if (!LoginInputHelper.validateAccount(this, account, session.usernameAccount)) {
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            DialogHelper.showTip(this, getString(R.string.tip_password_empty));
            return;
        }
        // Only this digest leaves the screen: it is posted, handed to setLoginUser and passed to
        // the account-restore screen.
        final String digestPwd = Md5Util.md5(password);
        Map<String, String> params = new HashMap<>();
        params.put("telephone", account);
        params.put("password", digestPwd);
        // Both callbacks dismiss the dialog first, so every reply or network error closes it.
        DialogHelper.showDefaultProgressDialog(this);
        HttpClient.post().url(registerMode ? session.registerUrl : session.loginUrl).params(params).build()
                .execute(new JsonCallback<LoginRegisterResult>(LoginRegisterResult.class) {
                    @Override
                    public void onResponse(ApiResponse<LoginRegisterResult> response) {
                        DialogHelper.dismissProgressDialog();
                        // Status 2 is checked before setLoginUser, so a closing account is not
                        // stored here; the restore screen gets the token, the result, the phone
                        // and the digest to carry on the login.
                        if (response.getResultCode() == 1 && response.getData() != null && response.getData().getStatus() == 2) {
                            // The account is being closed: the login goes on once it is restored.
                            startActivity(new Intent(mContext, CancelAccountRevertActivity.class)
                                    .putExtra("access_token", response.getData().getAccess_token())
                                    .putExtra("data", response.getData()).putExtra("phoneNumber", account)
                                    .putExtra("digestPwd", digestPwd));
                            finish();
                        } else if (response.getResultCode() == 1
                                && LoginHelper.setLoginUser(mContext, coreManager, account, digestPwd, response.getData())) {
                            onLoggedIn(response.getData());
                        } else {
                            DialogHelper.showTip(mContext, TextUtils.isEmpty(response.getResultMsg())
                                    ? getString(R.string.tip_login_failed) : response.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(mContext);
                    }
                });
    }

    private void onLoggedIn(LoginRegisterResult result) {
        // The state is read after setLoginUser stored the account, so it reflects the account just
        // logged in.
        if (LoginHelper.checkLoginState(this, coreManager) == LoginHelper.STATUS_NO_INFO) {
            startActivity(new Intent(this, FillBasicInfoActivity.class).putExtra("thirdToken", thirdToken));
        } else {
            // The pay password is saved only on the path to the data sync, not when the profile
            // form comes first.
            MyApplication.getInstance().savePayPassword(result.getUserId(), result.getPayPassword());
            startActivity(new Intent(this, DataDownloadActivity.class));
        }
        // Finishing removes the login screen from the back stack in both cases.
        finish();
    }
}
