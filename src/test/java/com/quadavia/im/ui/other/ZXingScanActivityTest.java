/*
 * Tests the scanner reached from the Meet tab's "+" menu, with native graphics so that bitmaps are
 * really encoded to PNG and decoded. The helpers open the scanner from the popup menu and answer
 * its gallery pick with a PNG file written to the cache directory. The public scan helper chains
 * these steps, waits for the scanner to finish, and hands its result back to the main screen.
 * Other tests can use it to feed a code to the main screen.
 */
package com.quadavia.im.ui.other;

import static com.quadavia.im.ui.date.DateTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.king.zxing.util.CodeUtils;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ApiServer;

/** The scanner of the Meet tab's "+" menu reads a QR code from an image picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZXingScanActivityTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The scanner, opened from the "+" menu of the main screen's Meet tab. */
    private static ZXingScanActivity openScanner(MainActivity main) {
        // The menu icon shows a popup window, and the scanning item is clicked inside the most
        // recent popup's content view.
        click(main.findViewById(R.id.iv_menu_right));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scanning));
        Intent scan = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the scanner is built from that intent
        // and taken through setup by hand.
        return Robolectric.buildActivity(ZXingScanActivity.class, scan).setup().get();
    }

    /** The user picks the picture from the gallery in the scanner. */
    private static void pick(ZXingScanActivity scanner, Bitmap picture) throws Exception {
        // The menu button must start an ACTION_PICK intent. That recorded intent is then answered
        // as if the gallery had returned a file.
        scanner.findViewById(R.id.tv_menu).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the pixels that the
            // scanner decodes.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered with RESULT_OK and a file URI to the created temp file, so the
        // scanner reads the picture from disk.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Scans the code from the "+" menu; the main screen gets what the scanner read. */
    public static void scan(MainActivity main, Bitmap code) throws Exception {
        ZXingScanActivity scanner = openScanner(main);
        pick(scanner, code);
        TestApp.await(scanner::isFinishing);
        // The scanner's own launch intent identifies the request that the main screen started. Its
        // recorded result code and data are then delivered to the main screen as the answer to
        // that request.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aPickedQrImageIsReadAndAPlainOneKeepsTheScannerOpen() throws Exception {
        MainActivity main = Accounts.login(server, "13800020001");
        ZXingScanActivity scanner = openScanner(main);

        // A plain white 300 by 300 bitmap contains no code, so decoding fails. The scanner must
        // show a toast and stay open for another pick.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(scanner, blank);
        TestApp.await(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());

        // The same scanner receives a second pick, this time a 400-pixel QR code of a URL. It
        // should finish with that text under SCAN_RESULT.
        pick(scanner, CodeUtils.createQRCode("https://quadavia.example/u/20001", 400, null));
        TestApp.await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://quadavia.example/u/20001", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        // a code that is no ticket opens nothing
        shadowOf(main).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The scanned URL is not one the main screen acts on, so forwarding the result must start
        // no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
