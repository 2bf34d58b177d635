/*
 * Lets another app sign in with the account already signed in here, then hands it the user's
 * profile. onCreate takes the request JSON from the intent extra, or from ShareState's cache when
 * the extra is empty, and uses the login state to choose between the login screen and the consent
 * screen. The consent button posts a signed request to the V3 endpoint. On success,
 * sendAuthorizationResult broadcasts a JSON profile to the calling package and closes the screen.
 */
package com.quadavia.im.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.bean.SKLoginBean;
import com.quadavia.im.bean.SKLoginResultBean;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.AppUtils;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.Md5Util;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AuthorizationActivity extends BaseActivity {
    private String shareContent;
    private SKLoginBean loginBean;
    private boolean needLogin;

    public AuthorizationActivity() {
        // Called in the constructor so it takes effect before onCreate, which makes its own login
        // check and redirects when needed.
        disableLoginRequired();
    }

    /**
     * Hides the action bar and the back button, so the left title text labelled close is the only
     * way out.
     */
    private void setupTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        TextView titleTv = (TextView) findViewById(R.id.tv_title_left);
        titleTv.setText(getString(R.string.close));
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindAppInfo() {
        ImageView appIconImageView = (ImageView) findViewById(R.id.app_icon_iv);
        ImageLoader2.getInstance().displayImage(loginBean.getAppIcon(), appIconImageView);
        TextView appNameTextView = (TextView) findViewById(R.id.app_name_tv);
        appNameTextView.setText(loginBean.getAppName());
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthorization();
            }
        });
    }

    private void requestAuthorization() {
        Map<String, String> params = new HashMap<>();

        // Unix seconds as a string, e.g. 12345678 ms gives "12345". This one string goes both into
        // the hash and into the time parameter, so the server can hash the same value.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is md5(appId + userId + md5(accessToken + time) + md5(appSecret)), so
        // changing any input or the concatenation order changes the secret.
        String tokenMd5 = Md5Util.md5(loginBean.getAppId() + userSession.getSelf().getUserId() + Md5Util.md5(userSession.getSelfStatus().accessToken + time) + Md5Util.md5(loginBean.getAppSecret()));

        params.put("access_token", userSession.getSelfStatus().accessToken);
        params.put("userId", userSession.getSelf().getUserId());
        // The request type is sent as the string "1".
        params.put("type", String.valueOf(1));
        params.put("appId", loginBean.getAppId());
        params.put("appSecret", loginBean.getAppSecret());
        params.put("time", time);
        params.put("secret", tokenMd5);
        HttpClient.post().url(userSession.getConfig().V3).params(params).build().execute(new JsonCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<String> response) {
                // Only result code 1 with non-null data counts as success. Any other reply,
                // including code 1 with no data, shows the no-permission tip and leaves the screen
                // open.
                if (response.getResultCode() == 1 && response.getData() != null) {
                    JSONObject jsonObject = JSON.parseObject(response.getData());
                    // The userId returned to the caller comes from the server reply, not from the
                    // local session.
                    final String userId = jsonObject.getString("userId");
                    sendAuthorizationResult(userId);
                } else {
                    DialogHelper.showTip((Context) mContext, getString(R.string.tip_no_login_permission));
                }
            }
        });
    }

    private void sendAuthorizationResult(String userId) {
        SKLoginResultBean bean = new SKLoginResultBean();
        bean.setUserId(userId);
        // The avatar URL is built from the local user id, while the userId field holds the
        // server's value.
        bean.setAvatarUrl(ImageLoader2.getAvatarUrl(userSession.getSelf().getUserId(), true));
        bean.setNickName(userSession.getSelf().getNickName());
        bean.setSex(userSession.getSelf().getSex());
        bean.setBirthday(userSession.getSelf().getBirthday());
        String authorizationResult = JSON.toJSONString(bean);
        Intent intent = new Intent("android.intent.action.SK_Authorization");
        intent.putExtra("extra_authorization_result", authorizationResult);
        // Only the app that asked (the referrer the system gives this screen) receives the user.
        Uri caller = getReferrer();
        // With no referrer, nothing is broadcast, but the screen still closes below.
        if (caller != null) {
            intent.setPackage(caller.getHost());
            sendBroadcast(intent);
        }
        if (AppUtils.shouldMoveTaskToBack()) {
            moveTaskToBack(true);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_result);
        // Marks the share flow as active in state shared outside this class.
        ShareState.active = true;
        shareContent = getIntent().getStringExtra("extra_share_content");
        // An empty extra falls back to the last cached request, so a relaunch after login can
        // reuse it. A non-empty extra replaces the cache.
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = ShareState.cachedContent;
        } else {
            ShareState.cachedContent = shareContent;
        }
        loginBean = JSON.parseObject(shareContent, SKLoginBean.class);
        int state = LoginHelper.checkLoginState(mContext, userSession);
        // States 3, 4 and 6 only require a new login after a login conflict; every other state does
        if (state != 2) {
            if (state != 3 && state != 4 && state != 6) {
                needLogin = true;
            } else if (PreferenceUtil.getBoolean(this, "login_conflict", false)) {
                needLogin = true;
            }
        } else {
            needLogin = true;
        }
        if (needLogin) {
            // The consent screen is not shown in this case. The request stays cached in ShareState
            // for the next launch.
            startActivity(new Intent(mContext, ShareLoginActivity.class));
            finish();
        } else {
            setupTitleBar();
            bindAppInfo();
        }
    }
}
