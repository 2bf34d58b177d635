/*
 * Decides whether a file created at a given epoch-second time is past its validity period, and
 * shows a fixed expired-file drawable in the single-image preview.
 */
package com.quadavia.im.xmpp.text;

import android.content.Context;
import android.content.Intent;

import com.quadavia.im.R;
import com.quadavia.im.ui.tool.SingleImagePreviewActivity;

public class ExpiredImageHelper {

    // 文件有效期 30天 30 * 24 * 60 * 60 = 2592000
    private static final int EXPIRE_PERIOD = 2592000;

    public static boolean isExpired(long createTime) {
        // createTime is in seconds, because the millisecond clock is divided by 1000; for example,
        // createTime 1000 expires once the clock passes 2593000.
        return System.currentTimeMillis() / 1000 > createTime + EXPIRE_PERIOD;
    }

    public static void showExpiredImage(Context context) {
        Intent intent = new Intent(context, SingleImagePreviewActivity.class);
        intent.putExtra("image_uri", "" + getExpiredImageResId());
        context.startActivity(intent);
    }

    public static int getExpiredImageResId() {
        return R.drawable.ic_im_file_expired;
    }
}
