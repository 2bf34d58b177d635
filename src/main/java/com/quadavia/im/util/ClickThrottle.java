package com.quadavia.im.util;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 * <p>
 * All three methods share one timestamp. A call within {@link #MIN_CLICK_INTERVAL} ms of the last
 * accepted click returns true and does not move the timestamp; otherwise the call is accepted,
 * recorded, and false is returned.
 */
public class ClickThrottle {

    private static final long MIN_CLICK_INTERVAL = 600;

    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isDuplicateCall() {
        return isFastClick();
    }
}
