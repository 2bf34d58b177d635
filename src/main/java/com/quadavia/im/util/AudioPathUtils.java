package com.quadavia.im.util;

import android.text.TextUtils;

import com.quadavia.im.MyApplication;

import java.io.File;
import java.util.UUID;

/**
 * Where voice clips are kept on this device: the app's files directory, folder "voice".
 */
public class AudioPathUtils {

    /**
     * A new file path for a recording (a random name ending in .mp3), or null when the folder
     * cannot be made.
     */
    public static String getRecordPath() {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "voice");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, UUID.randomUUID().toString().replaceAll("-", "") + ".mp3").getAbsolutePath();
    }

    /**
     * True when the path names an existing file; false for null or empty.
     */
    public static boolean fileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).isFile();
    }
}
