/*
 * Tests the Me tab and the screens it opens, each test logging in through MeSupport against a
 * server started before it. openMe logs in and returns the visible MeFragment, text reads a
 * TextView in it, and fontSize opens the font size screen from settings. MeSupport.pause comes
 * before clicks so the click throttle doesn't swallow them. The tests cover daily sign-in coins,
 * the profile card for three users, the personal QR code and scanning it, feedback with an image,
 * and the chat font size and vibration settings.
 */
package com.quadavia.im.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.DetailInfoActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.fragment.MeFragment;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.other.QRcodeActivity;
import com.quadavia.im.ui.other.ZXingScanActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MeFragment openMe(String phone) {
        MeFragment me = MeSupport.meTab(MeSupport.login(phone));
        // Fails early if selecting the Me tab did not show its fragment.
        assertTrue(me.isVisible());
        return me;
    }

    private static String text(MeFragment me, int id) {
        return ((TextView) me.getView().findViewById(id)).getText().toString();
    }

    /** The sign-in row earns 2 coins once a day. */
    @Test
    public void signingInOnceADayEarnsTwoCoins() {
        MeFragment me = openMe("13800020001");
        // The server's coin count is read first so the gain is checked relative to it: 10 must
        // become 12.
        int coins = MeSupport.me(server).getIntValue("zyCoin");
        // The sign-in row is clicked only once it has a listener; clicking earlier would do
        // nothing.
        TestApp.await(() -> me.getView().findViewById(R.id.tv_sign_in).hasOnClickListeners());
        MeSupport.pause();
        me.getView().findViewById(R.id.tv_sign_in).performClick();
        // The reward dialog is found by its text and closed with its OK button.
        MeSupport.ok(MeSupport.awaitAlert("奖励2个真约币"));
        assertEquals("今日已签到", text(me, R.id.tv_sign_in));
        assertEquals(coins + 2, MeSupport.me(server).getIntValue("zyCoin"));

        // A second tap sends nothing more.
        MeSupport.pause();
        me.getView().findViewById(R.id.tv_sign_in).performClick();
        // Awaiting a condition that is already true gives queued work a turn before the balance is
        // checked again, and it must still be only 2 higher.
        TestApp.await(() -> true);
        assertEquals(coins + 2, MeSupport.me(server).getIntValue("zyCoin"));
    }

    /** My card shows who I am, my badge, and for an incomplete single the red prompt to detailed info. */
    @Test
    public void myCardShowsNameNumberBadgeAndTheCompletenessPrompt() {
        MeFragment me = openMe("13800020001");
        assertEquals("李明", text(me, R.id.nick_name_tv));
        assertEquals("真约号：20001", text(me, R.id.phone_number_tv));
        // A verified user shows the badge; the unverified user below must show it INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.tag_auth).getVisibility());
        TestApp.await(() -> true);
        assertEquals("单身-修改资料>>", text(me, R.id.info_modify_tv));

        // The session must end before another phone can log in within the same test.
        MeSupport.logoutForNext();
        MeFragment other = openMe("13800020005");
        assertEquals("刘洋", text(other, R.id.nick_name_tv));
        assertEquals(View.INVISIBLE, other.getView().findViewById(R.id.tag_auth).getVisibility());
        // The completeness prompt replaces the card's text only after loading, so it is awaited.
        TestApp.await(() -> "请完善详细资料".equals(text(other, R.id.info_modify_tv)));
        MeSupport.pause();
        other.getView().findViewById(R.id.info_modify_tv).performClick();
        // The click must start DetailInfoActivity; the intent is only inspected, not built.
        Intent next = shadowOf(other.getActivity()).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), next.getComponent().getClassName());

        // A married user is not asked for the blind-date profile.
        MeSupport.logoutForNext();
        MeFragment married = openMe("13800020004");
        // After the sign-in row fills, a further 500 ms of wall clock passes so any late update
        // has landed before the text is asserted to stay unprompted.
        TestApp.await(() -> text(married, R.id.tv_sign_in).length() > 0);
        long end = System.currentTimeMillis() + 500;
        TestApp.await(() -> System.currentTimeMillis() > end);
        assertEquals("非单身-修改资料>>", text(married, R.id.info_modify_tv));
    }

    /** The QR icon opens my code, which scans back to my user id. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void myQrCodeHoldsMyUserId() throws Exception {
        MeFragment me = openMe("13800020001");
        MeSupport.pause();
        me.getView().findViewById(R.id.iv_qr_code).performClick();
        QRcodeActivity qr = TestApp.next(me.getActivity(), QRcodeActivity.class);
        assertEquals("真约号：20001", MeSupport.text(qr, R.id.tv_id));
        assertEquals("李明", MeSupport.text(qr, R.id.tv_name));

        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // MultiFormatReader tries every format it knows; decode throws if the bitmap holds no
        // readable code.
        String content = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
        // The code holds the configured QR prefix with action UserInfo and this user's id.
        assertEquals(AppContext.getConfig().qrCodeUrlPrefix + "?action=UserInfo&id=20001", content);

        // scanned from the "+" menu, the code opens its user's profile
        ZXingScanActivityTest.scan((MainActivity) me.getActivity(), code);
        // The userId extra of the opened profile shows whose code the scan opened.
        assertEquals("20001", TestApp.next(me.getActivity(), UserInfoActivity.class).getIntent().getStringExtra("userId"));
    }

    /** Feedback with text and an image reaches the server; the 150-character limit holds on screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void feedbackWithAnImageIsStored() throws Exception {
        MeFragment me = openMe("13800020001");
        MeSupport.pause();
        me.getView().findViewById(R.id.ll_report).performClick();
        ReportActivity report = TestApp.next(me.getActivity(), ReportActivity.class);

        MeSupport.pause();
        report.findViewById(R.id.btn_upload).performClick();
        // The upload button starts an image picker, whose intent is answered by hand with one real
        // JPEG path under select_result.
        Intent picker = shadowOf(report).getNextStartedActivity();
        assertNotNull(picker);
        Intent picked = new Intent().putStringArrayListExtra("select_result",
                new java.util.ArrayList<>(java.util.Collections.singletonList(MeSupport.photo(report, "shot.jpg"))));
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, picked);
        // imagePaths fills once the result is handled, and one image makes the first thumbnail
        // visible.
        TestApp.await(() -> report.imagePaths.size() == 1);
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv1).getVisibility());

        TextView content = report.findViewById(R.id.edt_content);
        // new char[150] holds 150 NUL chars, and replace turns them into 150 copies of one
        // character, exactly the limit.
        content.setText(new String(new char[150]).replace('\0', '长'));
        ((EditText) content).setSelection(150);
        ((EditText) content).getText().insert(150, "长");                // typing past the limit
        // Inserting a 151st character is rejected, so the length stays 150.
        assertEquals(150, content.getText().length());
        // Real feedback text replaces the filler before submitting.
        content.setText("聊天页面偶尔卡顿");
        MeSupport.pause();
        report.findViewById(R.id.btn_submit).performClick();
        MeSupport.ok(MeSupport.awaitAlert("反馈成功"));
        assertTrue(report.isFinishing());

        // Reports are read by reflection from the server's store; the last entry is this
        // submission.
        List<JSONObject> reports = MeSupport.stored(server, "reports");
        JSONObject last = reports.get(reports.size() - 1);
        assertEquals("聊天页面偶尔卡顿", last.getString("description"));
        // The stored images must equal the screen's imagePaths, in the same order.
        assertEquals(report.imagePaths, last.getJSONArray("images").toJavaList(String.class));
    }

    /** Opens the font size screen from the settings' row. */
    private static FontSizeActivity fontSize(SettingActivity settings) {
        MeSupport.pause();
        settings.findViewById(R.id.rl_font_size).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(FontSizeActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent and made visible so the slider is laid out with a width
        // before the touch events.
        return Robolectric.buildActivity(FontSizeActivity.class, started).setup().visible().get();
    }

    /**
     * The chosen chat font size is kept only when Done is pressed. The settings' switch
     * turns on the new-message vibration that MessageAlert reads for this user.
     */
    @Test
    public void chatFontSizeIsSavedOnDoneAndVibrationIsSwitchedOn() {
        SettingActivity settings = MeSupport.settings(MeSupport.login("13800020001"));
        android.widget.CompoundButton vibration = settings.findViewById(R.id.sw_vibration);
        // Vibration starts off for this user.
        org.junit.Assert.assertFalse(vibration.isChecked());
        vibration.performClick();
        // The preference key ends in the user id 20001, so the switch is kept per user.
        assertTrue(com.quadavia.im.util.PreferenceUtil.getBoolean(settings, "msg_come_vibration20001", false));

        FontSizeActivity font = fontSize(settings);
        com.quadavia.im.view.ControlFontSize slider = font.findViewById(R.id.control_font);
        // The slider starts at step 1.
        assertEquals(1, slider.getCurrentProgress());
        // A touch at width minus one lands on the slider's right end, which must select the top
        // step, 5.
        float right = slider.getWidth() - 1;
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, right, 10, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, right, 10, 0));
        assertEquals(5, slider.getCurrentProgress());
        // Text size in pixels divided by scaledDensity gives sp: step 5 shows 20 sp.
        assertEquals(20f, ((TextView) font.findViewById(R.id.tv1)).getTextSize() / font.getResources().getDisplayMetrics().scaledDensity, 0.01);
        font.findViewById(R.id.tv_menu_right).performClick();
        assertTrue(font.isFinishing());
        // Done stores font_size 5, and the reopened screen below must show the slider at 5.
        assertEquals(5, com.quadavia.im.util.PreferenceUtil.getInt(font, "font_size"));

        FontSizeActivity again = fontSize(settings);
        assertEquals(5, ((com.quadavia.im.view.ControlFontSize) again.findViewById(R.id.control_font)).getCurrentProgress());
    }
}
