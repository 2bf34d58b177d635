/*
 * Checks two dialog flows against a stub API server that is started before each test and stopped
 * after it. In the first flow, a user with a video gets no prompt. After the video is deleted
 * through the API and the user logs in again, an upload prompt appears, and confirming it opens
 * the video screen. In the second flow, one account is closed through the API (captcha, then SMS
 * code, then cancellation). A friend who opens that profile is offered to delete it, and the test
 * polls the server until the friendship mode is no longer 2.
 */
package com.quadavia.im.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.me.photo.MyVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

/** The upload prompt and the account-status notice (the tips dialog: MeetSearchTest, InviteTest). */
@RunWith(RobolectricTestRunner.class)
public class StatusDialogsTest {
    private ApiServer server;

    @Before
    public void startServer() {
        // A new server is started for each test, so that the deleted video and the closed account
        // from one test are not seen by the other.
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A married user is asked on the Meet tab to upload a video only while he has none of his own. */
    @Test
    public void aUserWithoutVideosIsAskedToUploadOne() {
        MeetUser.login("13800020004");
        // Takes the first entry of the user's video list. The test depends on this account
        // starting with at least one video, since index 0 of an empty array throws.
        JSONObject video = MeSupport.call(server, "videoListUrl", "access_token", AppContext.getSession().accessToken)
                .getJSONArray("data").getJSONObject(0);
        // There is nothing positive to wait for when no dialog should appear. So the test lets two
        // seconds of wall time pass, giving a prompt raised by the login time to show before the
        // check below.
        long settled = System.currentTimeMillis() + 2000;
        TestApp.await(() -> System.currentTimeMillis() > settled);
        // Dialogs shown earlier but already dismissed do not fail the check; only one still
        // showing does.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // Once the only known video is deleted on the server, the user has none, and the next
        // login is expected to raise the prompt.
        MeSupport.call(server, "deleteVideoUrl", "access_token", AppContext.getSession().accessToken, "id", video.getString("id"));
        MeSupport.logoutForNext();
        MainActivity main = MeetUser.login("13800020004");
        // The dialog is found by its message text, and the title is checked separately on the same
        // dialog.
        Dialog tip = MeSupport.awaitAlert("请上传你个人精彩的短视频");
        assertEquals("你还没上传个人短视频", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        MeSupport.ok(tip);
        // The next started activity is read from the main screen, so the confirmation must launch
        // the video screen from there.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), started.getComponent().getClassName());
    }

    /** 王芳 closes her account; her friend 李明, opening her profile, is told so and may delete her. */
    @Test
    public void aClosedFriendsProfileOffersToDeleteHer() {
        String phone = "13800020002";
        // The account being closed is driven only through the API. Its token comes from a direct
        // login, not from the app session.
        String token = MeSupport.call(server, "loginUrl", "telephone", phone, "password", TestApp.PASSWORD)
                .getJSONObject("data").getString("access_token");
        // The image code is requested first because the SMS call passes the captcha that the stub
        // server keeps for this phone. The SMS code it then produces is what the cancellation call
        // sends.
        MeSupport.call(server, "imageCodeUrl", "telephone", phone);
        MeSupport.call(server, "sendSmsCodeUrl", "telephone", phone, "imgCode", ApiServer.captchaCode(phone), "type", "44");
        // A resultCode of 1 is what the test requires before the second user looks at the closed
        // profile.
        assertEquals(1, MeSupport.call(server, "cancelAccountUrl", "access_token", token, "realName", "王芳",
                "idcard", "110101199508121224", "smsCode", ApiServer.smsCode(phone), "reason", "已经找到对象了，不再需要")
                .getIntValue("resultCode"));

        MainActivity main = MeetUser.login("13800020001");
        UserInfoActivity.start(main, "20002");
        UserInfoActivity info = TestApp.next(main, UserInfoActivity.class);
        // The notice text carries the closed account's id, 20002, so it proves that the notice is
        // about the profile that was opened.
        Dialog notice = MeSupport.awaitAlert("该用户（真约号：20002）的帐号已关闭，是否删除该好友？");
        assertEquals("删除好友", ((TextView) notice.findViewById(R.id.btn_confirm)).getText().toString());
        MeSupport.ok(notice);
        assertTrue(info.isFinishing());
        // The friendship change reaches the server asynchronously after the confirmation, so the
        // test polls the profile lookup rather than asserting once.
        TestApp.await(() -> ((JSONObject) MeetUser.api(server, "userGetUrl", "userId", "20002", "myself", "0"))
                .getIntValue("friend_ship_mode") != 2);
    }
}
