package com.galtalin.lky.galtalin.utils;

import android.content.Context;

import com.quadavia.im.MyApplication;

/**
 * The application Context for the recording code, which has no screen of its own at hand.
 */
public class AppContextHolder {

    public static Context getContext() {
        return MyApplication.getInstance();
    }
}
