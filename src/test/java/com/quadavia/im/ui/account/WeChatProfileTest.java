package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.wxapi.WXUserInfoClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatProfileTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
        // WeChat's API host is a setting; the stand-in server answers /sns/userinfo for its seeded WeChat accounts.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString(WXUserInfoClient.KEY_WX_BASE_URL, server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** J05: a new account from a WeChat login opens the basic profile with the WeChat name and sex filled in. */
    @Test
    public void aWeChatRegistrationPrefillsNameAndSex() {
        LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800029998");
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] started = new Intent[1];
        TestApp.await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(FillBasicInfoActivity.class.getName(), started[0].getComponent().getClassName());
        // The WeChat login hands on its OAuth result, as the login screen's WeChat path does.
        started[0].putExtra("thirdToken", "{\"access_token\":\"wx_token_01\",\"openid\":\"oWx_test_openid_01\"}");
        FillBasicInfoActivity fill = Robolectric.buildActivity(FillBasicInfoActivity.class, started[0]).setup().get();

        TestApp.await(() -> "微信小雨".equals(MeSupport.text(fill, R.id.name_edit)));
        assertEquals("女", MeSupport.text(fill, R.id.tv_gender));          // WeChat's 2
    }
}
