/*
 * Typed getters and setters over a single SharedPreferences file; each getter returns its default
 * when the key is absent, and the int and boolean getters without a default use 0 and false.
 */
package com.quadavia.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 * <p>
 * All values live in one private preference file. Writes use apply(), so they return at once and
 * are saved in the background.
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "quadavia_preferences";

    private static SharedPreferences getPreferences(Context context) {
        // The application context is preferred and the passed context is used only when that
        // returns null; a null context throws here.
        Context appContext = context.getApplicationContext();
        return (appContext != null ? appContext : context)
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once, so a get right after a put in this process
        // already sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * A key stored as another type, such as a long under the same name, makes getInt throw
     * ClassCastException instead of returning the default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    /**
     * 与 getInt(context, key) 相同，默认值 0
     */
    public static int readInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * There is no overload without a default, so callers choose one, for example 0 for a time
     * never saved.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * 未保存时返回 ""
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // Putting null is the same as removing the key, so getString then returns "" again.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
