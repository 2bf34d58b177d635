package com.quadavia.im;

import android.content.Context;

import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.xmpp.CoreService;

/**
 * Logs the app's errors.
 */
public class AppHelper {

    public static void logException(Exception e) {
        AppLog.error(e.getMessage(), e);
    }

    public static void logError(String message, Throwable e) {
        AppLog.error(message + e.getMessage(), e);
    }

    public static void reportError(String message, Throwable e) {
        AppLog.error(message + e.getMessage(), e);
    }

    /**
     * Makes the chat connection log in again when it is not logged in, or starts its service when
     * it does not run.
     */
    public static void checkConnection() {
        CoreService core = CoreService.getInstance();
        if (core != null) {
            if (!core.isAuthenticated()) {
                core.reconnect();
            }
        } else if (AppContext.isLoggedIn()) {
            Context context = MyApplication.getInstance();
            context.startService(CoreService.createIntent(context));
        }
    }
}
