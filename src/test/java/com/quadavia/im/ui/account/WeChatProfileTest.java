/*
 * Follows a WeChat sign-in from the login screen to the basic-profile form of a new account. The
 * WeChat button first reports WeChat missing; once a WeChat package is installed on the shadow
 * package manager, it sends an authorisation request there. The helper builds WeChat's reply
 * through the WeChat SDK, and the intent it yields starts WXEntryActivity. That activity leads
 * back to the login screen, where a number is registered. The profile form is then expected to
 * carry the WeChat name and sex.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.wxapi.WXEntryActivity;
import com.quadavia.im.wxapi.WXUserInfoClient;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatProfileTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
        // WeChat's API host is a setting; the stand-in server answers /sns/* for its seeded WeChat accounts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WXUserInfoClient.KEY_WX_BASE_URL, server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** WeChat's answer to the sign-in request, as WeChat delivers it to the app's WXEntryActivity. */
    private static Intent weChatAnswers(String code) {
        Application app = RuntimeEnvironment.getApplication();
        // The reply carries the authorisation code and the state "login", packed into a bundle in
        // the SDK's own format.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an activity in the target package; Robolectric records the start instead of
        // running it, and the recorded intent is returned.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A WeChat sign-in registers an account whose basic profile the WeChat name and sex fill in. */
    @Test
    public void aWeChatSignInRegistersWithTheWeChatNameAndSex() {
        LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat_login).performClick();
        assertEquals("未安装微信，无法使用微信登录", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name makes the app treat WeChat as
        // installed.
        shadowOf(login.getPackageManager()).installPackage(weChat);
        login.findViewById(R.id.btn_wechat_login).performClick();
        // With the package present, the tap starts an activity inside WeChat's package rather than
        // a screen of the app.
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", asked.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", asked.getStringExtra("_wxapi_sendauth_req_scope"));

        // The server set as WeChat's host answers the code wx_code_01, and the entry screen then
        // opens the login screen again for registration.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers("wx_code_01")).setup().get();
        LoginHistoryActivity register = TestApp.next(entry, LoginHistoryActivity.class);
        ((EditText) register.findViewById(R.id.et_phone)).setText("13800029998");
        ((EditText) register.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        register.findViewById(R.id.btn_login).performClick();
        FillBasicInfoActivity fill = TestApp.next(register, FillBasicInfoActivity.class);

        // The name field is filled only after the WeChat profile has been fetched, so the test
        // waits for it.
        TestApp.await(() -> "微信小雨".equals(MeSupport.text(fill, R.id.name_edit)));
        assertEquals("女", MeSupport.text(fill, R.id.tv_gender));          // WeChat's 2
    }
}
