package com.quadavia.im.util;

import com.quadavia.im.MyApplication;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.xmpp.helloDemon.NotificationHelper;

/**
 * Where to go when a screen opened by another app (a share, an authorization) is done.
 */
public class AppUtils {

    /**
     * True when the app was opened only to answer the other app (its main screen does not run):
     * then hiding the task returns the user to that app.
     */
    public static boolean shouldMoveTaskToBack() {
        return !NotificationHelper.isActivityRunning(MyApplication.getInstance(), MainActivity.class);
    }

    /** Same as shouldMoveTaskToBack. */
    public static boolean canMoveToBack() {
        return shouldMoveTaskToBack();
    }
}
