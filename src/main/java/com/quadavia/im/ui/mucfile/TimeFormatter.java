package com.quadavia.im.ui.mucfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in epoch milliseconds with a date pattern, in the device's time zone.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
