package com.galtalin.lky.galtalin.record.camera.utils;

import android.content.Context;

import com.galtalin.lky.galtalin.utils.AppContextHolder;

/**
 * What the recording code's saved files need: the Context that reports them to the media scanner.
 */
public class StoragePaths {

    public static Context context = AppContextHolder.getContext();
}
