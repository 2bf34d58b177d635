package com.quadavia.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quadavia.im.util.StatusBarUtil;

/**
 * The title bar holder of screens that draw their own title bar over their content (the profile
 * banner, the video feed). Its background colour is the bar's colour, which those screens fade in
 * while scrolling. When the window lays its content under a translucent status bar, the holder also
 * covers the status bar: it adds the status bar's height as top padding, so its children stay below
 * the status bar and its background fills it.
 */
public class MergerStatus extends FrameLayout {

    public MergerStatus(Context context) {
        this(context, null);
    }

    public MergerStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        Activity activity = findActivity(context);
        if (activity != null && isUnderStatusBar(activity.getWindow())) {
            setPadding(getPaddingLeft(), getPaddingTop() + StatusBarUtil.getStatusBarHeight(activity),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    private static boolean isUnderStatusBar(Window window) {
        if (window == null) {
            return false;
        }
        boolean translucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean layoutFullscreen = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        return translucent || layoutFullscreen;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
