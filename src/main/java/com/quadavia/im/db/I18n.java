package com.quadavia.im.db;

import android.content.Context;

import com.quadavia.im.MyApplication;

/**
 * The app's keyed texts: each key is the name of a string resource in res/values/strings.xml.
 */
public class I18n {

    /**
     * The text of the string resource named key, or the key itself when there is no such
     * resource.
     */
    public static String getString(String key) {
        Context context = MyApplication.getInstance();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
