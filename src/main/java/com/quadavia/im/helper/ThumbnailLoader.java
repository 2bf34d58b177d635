/*
 * Loads video thumbnails into ImageViews off the UI thread, using an app-wide bitmap cache keyed
 * by file path. Each view is tagged with its requested path, and a finished bitmap is applied only
 * if the tag still matches, so a recycled list view does not show a thumbnail meant for an earlier
 * item.
 */
package com.quadavia.im.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.util.TaskRunner;

public class ThumbnailLoader {
    private static final int THUMB_REQUEST_TAG=R.id.thumb_request;

    /**
     * A null url leaves the view untouched; otherwise the view is cleared first and stays empty if
     * no thumbnail can be made.
     */
    public static void loadThumbnail(Context context,String url, final ImageView view){
        if (url==null){
            return;
        }

        view.setTag(THUMB_REQUEST_TAG,url);
        view.setImageDrawable(null);

        // The first lambda takes a throwable from the background work and shows the failure icon.
        TaskRunner.runInBackground(context, throwable -> view.setImageResource(R.drawable.image_download_fail_icon),
                emitter -> {
                    Bitmap bitmap = getVideoThumbnail(url);
                    if (bitmap != null) {
                        emitter.runOnUiThread((uiContext) -> {
                            // The view may have been reused for another item meanwhile
                            if (url.equals(view.getTag(THUMB_REQUEST_TAG))) {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
    }

    private static Bitmap getVideoThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = MyApplication.getInstance().getBitmapFromCache(path);
        // A cached bitmap that has been recycled is treated as missing and regenerated.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                MyApplication.getInstance().putBitmapToCache(path, bitmap);
            }
        }
        return bitmap;
    }
}
