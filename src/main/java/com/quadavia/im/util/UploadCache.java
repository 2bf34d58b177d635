package com.quadavia.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

/**
 * Remembers which local file an uploaded address came from, so a file this device sent is shown
 * from disk instead of being downloaded again. Kept in the preferences file "upload_cache".
 */
public class UploadCache {
    private static final String PREFS_NAME = "upload_cache";

    /**
     * Maps url to filePath; an empty url or path is ignored.
     */
    public static void saveCache(Context context, String url, String filePath) {
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        prefs(context).edit().putString(url, filePath).apply();
    }

    /**
     * The local file saved for url, or null when there is none or it no longer exists.
     */
    public static String getCache(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String filePath = prefs(context).getString(url, null);
        if (filePath == null || !new File(filePath).exists()) {
            return null;
        }
        return filePath;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
