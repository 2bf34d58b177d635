package com.quadavia.im.util;

import android.app.Activity;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * The platform's status bar height in pixels, 0 when the platform does not define one.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId == 0 ? 0 : activity.getResources().getDimensionPixelSize(resId);
    }
}
