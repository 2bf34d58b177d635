package com.galtalin.lky.galtalin;

import com.galtalin.lky.galtalin.utils.AppContextHolder;

import java.io.File;

/**
 * The directories of the recording code's files.
 */
public class AppDirs {

    /** Where recording data (the sound data of a recording) is kept: app-private storage. */
    public static String dataDir = new File(AppContextHolder.getContext().getFilesDir(), "record_data").getAbsolutePath();
}
