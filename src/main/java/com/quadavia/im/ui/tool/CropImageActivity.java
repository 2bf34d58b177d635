/*
 * Reads the source path, the output Uri and the aspect and size extras, crops on a background task
 * through TaskRunner, and shows the result. The confirm button then writes the held bitmap to the
 * output file on another background task and returns it. Any exception in either task goes to
 * fail, which shows a toast, answers RESULT_CANCELED and closes. The cropped field links the two
 * steps: confirm does nothing until the preview has arrived, and the saving flag lets only one
 * write start.
 */
package com.quadavia.im.ui.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.ActionBackActivity;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The crop screen that CropUtils.cropImage opens: it shows the centre of the image cut to the
 * asked aspect ratio and scaled to the asked size; 确定 writes it as JPEG to the output Uri (a
 * file:// Uri) and answers RESULT_OK with that Uri as data. Back, or an image that cannot be read
 * or written, answers RESULT_CANCELED.
 */
public class CropImageActivity extends ActionBackActivity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";

    private ImageView previewView;
    private View progressView;
    /**
     * Null until the background crop delivers it; saveAndFinish does nothing while it is null.
     */
    private Bitmap cropped;
    private Uri output;
    /**
     * Set when a write starts and never reset, since the screen closes after the write or on
     * failure.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Setting the cancelled result first means leaving by back, or by any path without a later
        // setResult, answers RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.crop_image_title);
        TextView confirmView = (TextView) findViewById(R.id.tv_menu_right);
        confirmView.setText(R.string.done);
        confirmView.setOnClickListener(v -> saveAndFinish());
        previewView = (ImageView) findViewById(R.id.iv_crop_preview);
        progressView = findViewById(R.id.pb_crop);

        Intent intent = getIntent();
        final String path = intent.getStringExtra(EXTRA_PATH);
        output = intent.getParcelableExtra(EXTRA_OUTPUT);
        // Aspects default to 1:1; the sizes default to 0, which keeps the cut at its own size.
        final int aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 1);
        final int aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 1);
        final int outputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
        final int outputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);
        // Without a source or an output there is nothing to crop or write to, so it fails at once
        // with no exception to log.
        if (path == null || output == null) {
            fail(null);
            return;
        }
        // crop runs off the main thread; its bitmap reaches the activity through uiThread, and any
        // exception is passed to fail.
        TaskRunner.runAsync(this, this::fail, task -> {
            Bitmap bitmap = crop(path, aspectX, aspectY, outputX, outputY);
            task.uiThread(activity -> activity.showPreview(bitmap));
        });
    }

    private void showPreview(Bitmap bitmap) {
        cropped = bitmap;
        progressView.setVisibility(View.GONE);
        previewView.setImageBitmap(bitmap);
    }

    private void saveAndFinish() {
        if (cropped == null || saving) {
            return;
        }
        saving = true;
        progressView.setVisibility(View.VISIBLE);
        // The bitmap is held in a final local so the background write uses the one shown in the
        // preview.
        final Bitmap bitmap = cropped;
        final File file = new File(output.getPath());
        TaskRunner.runAsync(this, this::fail, task -> {
            write(bitmap, file);
            task.uiThread(activity -> {
                // The caller's own output Uri is returned as data, naming the file just written.
                activity.setResult(RESULT_OK, new Intent().setData(activity.output));
                activity.finish();
            });
        });
    }

    private void fail(Throwable e) {
        if (e != null) {
            AppLog.error("裁剪图片失败，", e);
        }
        ToastUtils.showToastRes(this, R.string.c_crop_failed);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Decodes no more of the image than the output needs, turns it upright by its EXIF
     * orientation, cuts the centre to aspectX:aspectY and scales that to outputX x outputY (kept
     * as cut when either is 0).
     */
    static Bitmap crop(String path, int aspectX, int aspectY, int outputX, int outputY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, decoding no pixels; sizes of zero or less mean
        // the decoder could not read an image there.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int rotation = readRotation(path);
        // For a 90 or 270 rotation, the upright size is the stored one swapped: a stored 4000x3000
        // photo is 3000x4000 upright.
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? options.outHeight : options.outWidth;
        int height = sideways ? options.outWidth : options.outHeight;
        // An aspect of zero or less falls back to the image's own ratio, so the whole image is
        // kept.
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = width;
            aspectY = height;
        }
        // The largest centred rectangle of the aspect ratio, in upright image pixels.
        int cropWidth = width;
        // Upright 3000x4000 at 1:1 gives 3000x3000, which fits. 4000x3000 at 9:16 first gives
        // height 7111, which is too tall, so the crop becomes 1687x3000. The long cast keeps the
        // product from overflowing int.
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        int sampleSize = 1;
        if (outputX > 0 && outputY > 0) {
            // The sample size doubles while another halving still leaves the crop at least the
            // output size on both sides. A 3000x3000 crop for 640x640 stops at 4 (750), since 8
            // would give 375.
            while (cropWidth / (sampleSize * 2) >= outputX && cropHeight / (sampleSize * 2) >= outputY) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            throw new IOException("cannot decode " + path);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotation is applied to the sampled bitmap; the source is recycled only when
            // createBitmap returned a new bitmap.
            Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (upright != source) {
                source.recycle();
            }
            source = upright;
        }
        // The crop size is divided by the sample size, then clamped between 1 and the decoded
        // size, since the decoder can round sampled sizes differently.
        int sampledWidth = Math.min(source.getWidth(), Math.max(1, cropWidth / sampleSize));
        int sampledHeight = Math.min(source.getHeight(), Math.max(1, cropHeight / sampleSize));
        // The cut is centred, offset by half the leftover width and height on each side.
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - sampledWidth) / 2,
                (source.getHeight() - sampledHeight) / 2, sampledWidth, sampledHeight);
        // Scaling runs only when both sizes were given and differ from the cut, e.g. 750x750
        // scaled to 640x640.
        if (outputX > 0 && outputY > 0 && (result.getWidth() != outputX || result.getHeight() != outputY)) {
            Bitmap scaled = Bitmap.createScaledBitmap(result, outputX, outputY, true);
            // The cut is recycled only when it is separate from both the scaled bitmap and the
            // source, because createBitmap can return the source itself when the cut covers all of
            // it.
            if (scaled != result && result != source) {
                result.recycle();
            }
            result = scaled;
        }
        // The source is freed unless it is itself the returned bitmap.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored orientations, other values and
            // an unreadable EXIF count as upright.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        File dir = file.getParentFile();
        // Missing parent directories are created, and a failure to create them becomes an
        // IOException that ends in fail.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returning false is turned into an IOException, so the caller goes to fail
            // instead of answering RESULT_OK.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + file);
            }
        }
    }
}
