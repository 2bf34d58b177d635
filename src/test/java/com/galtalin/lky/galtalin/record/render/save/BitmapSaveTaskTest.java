package com.galtalin.lky.galtalin.record.render.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.quadavia.im.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

/**
 * A rendered frame is written as a JPEG and handed to the media scanner. The recorder saves
 * a clip's cover through it (RecordVideoTest); here the task runs on its own.
 * Its OnSaveCallback runs when the scanner reports the file done; the scanner is a device service
 * that Robolectric records but never completes, so the callback cannot be seen here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSaveTaskTest {

    @Test
    public void aFrameIsSavedAsAJpegOverTheOldFileAndScanned() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.jpg");
        Files.write(out.toPath(), "an older frame".getBytes());
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 30, 30));

        new BitmapSaveTask(out, path -> { }).execute(frame);
        TestApp.await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(out.toString()));

        byte[] bytes = Files.readAllBytes(out.toPath());
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xD8, bytes[1] & 0xFF);
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
        int pixel = saved.getPixel(32, 24);
        assertTrue(Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 30) < 8);
        // the task owns the frame once it is saved
        assertTrue(frame.isRecycled());
    }
}
