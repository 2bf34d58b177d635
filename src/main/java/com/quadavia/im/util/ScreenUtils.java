/*
 * Reads the display size from the context's resources; width and height follow the current
 * orientation, so they swap when the screen rotates.
 */
package com.quadavia.im.util;

import android.content.Context;

/**
 * 屏幕尺寸工具类，单位为像素
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
