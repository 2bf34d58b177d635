package com.quadavia.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadavia.im.ui.tool.CropImageActivity;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cropping a picked image. The output is a file:// Uri in the app's cache, so the caller reads the
 * result with new File(uri.getPath()). The crop itself runs in the app's own CropImageActivity
 * (no other app gets the file), which answers RESULT_OK once the output file is written.
 */
public class CropUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * A new, not yet existing file in the cache directory "media" for the type (1 image .jpg,
     * 2 video .mp4); null when the directory cannot be made.
     */
    public static Uri getOutputMediaUri(Context context, int type) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, "media");
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.debugWithTag("CropUtils", "cannot create " + dir);
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        String name = type == MEDIA_TYPE_VIDEO ? "VID_" + time + ".mp4" : "IMG_" + time + ".jpg";
        return Uri.fromFile(new File(dir, name));
    }

    public static Uri createCropUri(Context context, int type) {
        return getOutputMediaUri(context, type);
    }

    public static Uri createImageUri(Context context, int type) {
        return getOutputMediaUri(context, type);
    }

    /**
     * Opens the crop screen for the image file at path. The centre of the image is cut to
     * aspectX:aspectY, scaled to outputX x outputY and written as JPEG to output; the result
     * reaches context's onActivityResult under requestCode. context must be an Activity.
     */
    public static void cropImage(Context context, String path, Uri output, int aspectX, int aspectY,
                                 int outputX, int outputY, int requestCode) {
        if (!(context instanceof Activity) || path == null || output == null) {
            AppLog.debugWithTag("CropUtils", "cannot crop " + path + " into " + output);
            return;
        }
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_PATH, path);
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT, output);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT_X, outputX);
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT_Y, outputY);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
