package com.quadavia.im.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavia.im.R;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat launches this activity with the answer to the login screen's sign-in request. Its code is
 * exchanged for the WeChat token and openid, which go back to the login screen (extra thirdToken)
 * to register the account that the WeChat profile fills in.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public WXEntryActivity() {
        // WeChat answers before anyone is logged in.
        disableLoginRequired();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, WXUserInfoClient.APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A refused or cancelled sign-in just closes.
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) baseResp).code;
        TaskRunner.runAsync(this, e -> {
            AppLog.error("微信登录失败，", e);
            ToastUtils.showNetworkError(this);
            finish();
        }, task -> {
            String token = WXUserInfoClient.getAccessToken(code);
            task.uiThread(activity -> {
                if (TextUtils.isEmpty(WXUserInfoClient.parseOpenid(token))) {
                    ToastUtils.showToast(activity, R.string.tip_login_failed);
                } else {
                    startActivity(new Intent(activity, LoginHistoryActivity.class).putExtra("thirdToken", token)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                finish();
            });
        });
    }
}
