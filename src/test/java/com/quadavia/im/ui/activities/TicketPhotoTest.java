/*
 * Checks the photo step of ticket check-in end to end against a stub server. A buyer's order is
 * first made over HTTP. An organiser then scans its code and opens the verify screen, where
 * tapping the real-photo view starts the camera and then a crop. The test plays both outside apps
 * itself: it writes JPEG bytes to the content URIs their intents carry and returns RESULT_OK
 * through the activity's shadow. It ends once the upload dialog closes, checking that verification
 * still stops only on the ID-card photos.
 */
package com.quadavia.im.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.other.ZXingScanActivityTest;
import com.quadavia.im.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;

import stub.server.ApiServer;

/** At check-in the organiser takes the buyer's real photo with the camera and crops it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketPhotoTest {
    /**
     * A new stub server is started before each test and stopped after it.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 陈静 (not verified) takes the free ticket of activity 2; the order id. */
    private static int unverifiedBuyersOrder() {
        Session.login("13800020003");
        // The pay password is set first because the secret below hashes the MD5 of this same
        // password.
        Session.call("payPasswordUpdateUrl", "payPassword", Md5Util.md5("666666"));
        // Seconds since the epoch; the same string is both sent as "time" and hashed into the
        // secret, so the two agree.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // secret = md5(md5(time) + userId + accessToken + md5(payPassword)) as string
        // concatenation, with the user id and token from the login just made.
        String secret = Md5Util.md5(Md5Util.md5(time) + AppContext.getSelf().getUserId()
                + AppContext.getLoginInfo().accessToken + Md5Util.md5("666666"));
        JSONObject paid = Session.call("partyBalancePayUrl", "partyId", "2", "ticketId", "21", "realName", "陈静",
                "idNumber", "440101199802201226", "time", time, "secret", secret);
        // resultCode 1 is taken as success; on failure the assertion message shows the whole
        // answer.
        assertEquals(paid.toJSONString(), 1, paid.getIntValue("resultCode"));
        // Reads orderId from the first row of page 1 of the orders with status 0 or 1, so the new
        // order has to come first there.
        return Session.call("activityOrderListUrl", "pageIndex", "1", "status", "0,1").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getIntValue("orderId");
    }

    private static void writeJpeg(OutputStream out, int size) throws Exception {
        // A square of solid blue, saved as JPEG at quality 90; closing the stream ends the write
        // before the result is delivered.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void theRealPhotoIsTakenCroppedAndUploaded() throws Exception {
        // the device's shared storage holds the app's Android/data folder, as on a phone
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(MyApplication.getInstance().appDir).getParentFile().getParentFile().getParentFile().toPath());
        // The order is made while the buyer is logged in, because Session.call uses whichever
        // login is current; only after that does the organiser log in.
        int orderId = unverifiedBuyersOrder();
        MainActivity main = Accounts.login(server, "13900014000");
        ZXingScanActivityTest.scan(main, ActivitiesTicketTest.ticketCode(orderId));
        ActivitiesTicketVerifyActivity verify = TestApp.next(main, ActivitiesTicketVerifyActivity.class);

        verify.findViewById(R.id.iv_real_avatar).performClick();
        // Taking the next started-for-result intent also removes it from the shadow's queue, and
        // passing the same intent to receiveResult matches its request code.
        Intent capture = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content URI rather than a file path.
        assertEquals("content", output.getScheme());
        // the camera writes the photo through the app's FileProvider and answers OK
        writeJpeg(verify.getContentResolver().openOutputStream(output), 1200);
        shadowOf(verify).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop works on the very URI the camera wrote.
        assertEquals(output, crop.getData());
        assertEquals(600, crop.getIntExtra("outputX", 0));
        assertEquals(600, crop.getIntExtra("outputY", 0));
        Uri cropOut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", cropOut.getScheme());
        // The cropped image is written at 600 pixels, the size the crop intent asked for.
        writeJpeg(verify.getContentResolver().openOutputStream(cropOut), 600);
        // Unlike the camera result, the crop result carries an empty, non-null Intent as its data.
        shadowOf(verify).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // Once the upload is done, the check-in lacks only the two ID-card photos.
        android.app.Dialog uploading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog is captured right after the crop result, and the test waits until it closes.
        TestApp.await(() -> !uploading.isShowing());
        TestApp.freshClicks();
        verify.findViewById(R.id.btn_verify).performClick();
        String[] message = {Session.shownMessage()};
        // The notice starts with the two ID-card items joined by full-width semicolons and names
        // nothing about the real photo, so the cropped photo was accepted.
        assertTrue(message[0], message[0].startsWith("未上传身份证人面照；未上传身份证国徽面照；"));
        // The screen stays open because verification did not go through.
        assertFalse(verify.isFinishing());
    }
}
