package com.quadavia.im;

import com.quadavia.im.util.log.AppLog;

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
}
