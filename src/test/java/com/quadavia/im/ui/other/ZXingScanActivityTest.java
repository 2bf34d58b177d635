package com.quadavia.im.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.king.zxing.util.CodeUtils;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J90: the scanner reads a QR code from an image picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZXingScanActivityTest {

    private static Uri png(Bitmap bitmap, String name) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aPickedQrImageIsReadAndAPlainOneKeepsTheScannerOpen() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startScan(main);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ZXingScanActivity scanner = Robolectric.buildActivity(ZXingScanActivity.class, scan).setup().get();

        scanner.findViewById(R.id.tv_menu).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(blank, "blank.png")));
        TestApp.await(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());

        Bitmap qr = CodeUtils.createQRCode("https://quadavia.example/u/20001", 400, null);
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(qr, "qr.png")));
        TestApp.await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://quadavia.example/u/20001", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(scanner.isFinishing());
    }
}
