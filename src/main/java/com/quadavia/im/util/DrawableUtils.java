package com.quadavia.im.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * TextView 图标工具
 */
public class DrawableUtils {

    /**
     * Puts the drawable resId beside the text at its intrinsic size, on the side where the view
     * already shows an icon (so the layout chooses the side), or on the left when it shows none.
     * The other sides are cleared. A null context does nothing.
     */
    public static void setCompoundDrawable(Context context, TextView textView, int resId) {
        if (context == null || textView == null) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Drawable[] current = textView.getCompoundDrawables();
        Drawable[] result = new Drawable[4];
        int side = 0;
        for (int i = 0; i < current.length; i++) {
            if (current[i] != null) {
                side = i;
                break;
            }
        }
        result[side] = drawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(result[0], result[1], result[2], result[3]);
    }
}
