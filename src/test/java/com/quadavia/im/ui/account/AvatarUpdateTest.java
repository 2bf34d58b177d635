/*
 * Follows an avatar change from the basic info screen: the avatar screen's upload button starts an
 * image picker whose result the test supplies, then a cropper the test builds from the started
 * intent and runs so the cropped file can be decoded and measured. The crop result goes back to
 * the avatar screen, which uploads it behind a dialog; its two next buttons then finish it with an
 * avatarUrl extra. Handing that result to the basic info screen saves the avatar, which the test
 * reads back from the server.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.tool.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import stub.server.ApiServer;

/**
 * Native graphics lets BitmapFactory read the real bounds of the cropped file, which the 600 by
 * 600 checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarUpdateTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A verified user picks, crops and uploads a new avatar, which passes the face check and is kept. */
    @Test
    public void aVerifiedUserChangesTheAvatarThroughTheFaceCheck() {
        FillBasicInfoActivity fill = MeSupport.openBasicInfo("13800020001");
        MeSupport.pause();
        fill.findViewById(R.id.avatar_img).performClick();
        AvatarUpdateActivity update = TestApp.next(fill, AvatarUpdateActivity.class);

        MeSupport.pause();
        update.findViewById(R.id.btn_upload).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(update).getNextStartedActivityForResult();
        // The picker's answer is a list under "select_result" holding one local photo path made by
        // MeSupport.photo.
        shadowOf(update).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(MeSupport.photo(update, "face.jpg")))));

        ShadowActivity.IntentForResult cropping = shadowOf(update).getNextStartedActivityForResult();
        // The cropper is built from the very intent the avatar screen started.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        // Confirming the crop waits until its progress bar is gone.
        TestApp.await(() -> crop.findViewById(R.id.pb_crop).getVisibility() == View.GONE);
        crop.findViewById(R.id.tv_menu_right).performClick();
        TestApp.await(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size of the cropped file, which must come out 600 by
        // 600.
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath(), cropped);
        assertEquals(600, cropped.outWidth);
        assertEquals(600, cropped.outHeight);
        // The result is returned with the same crop intent so Robolectric matches it to the avatar
        // screen's pending request.
        shadowOf(update).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The upload dialog is taken right after the crop result arrives; the test then waits
        // until it is dismissed.
        Dialog uploading = ShadowDialog.getLatestDialog();
        TestApp.await(() -> !uploading.isShowing());

        MeSupport.pause();
        update.findViewById(R.id.btn_next_u).performClick();
        // btn_next only becomes visible after btn_next_u is clicked and its work finishes, so the
        // test waits before clicking it.
        TestApp.await(() -> update.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        MeSupport.pause();
        update.findViewById(R.id.btn_next).performClick();
        assertTrue(update.isFinishing());
        String avatarUrl = shadowOf(update).getResultIntent().getStringExtra("avatarUrl");
        // The uploaded avatar is served from the test server's /files/ path.
        assertTrue(avatarUrl, avatarUrl.startsWith(server.getBaseUrl() + "/files/"));

        // The intent names AvatarUpdateActivity so the result matches the request that opened the
        // avatar screen.
        shadowOf(fill).receiveResult(new Intent(fill, AvatarUpdateActivity.class), Activity.RESULT_OK, shadowOf(update).getResultIntent());
        TestApp.await(() -> "修改用户头像成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(avatarUrl, MeSupport.me(server).getString("avatarUrl"));
    }
}
