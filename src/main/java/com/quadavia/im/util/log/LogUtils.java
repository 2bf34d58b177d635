package com.quadavia.im.util.log;

/**
 * Debug log with a tag of the caller's choice; silent when AppLog's logging is off.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        AppLog.debugWithTag(tag, msg);
    }
}
