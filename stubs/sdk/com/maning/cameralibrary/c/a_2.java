/* Stand-in for the unserved camera SDK com.maning.cameralibrary (class c.a_2, the bitmap
 * utilities): loads a bitmap from a file. */
package com.maning.cameralibrary.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class a_2 {

    /** Decodes the image file, or returns null if it cannot be decoded. */
    public static Bitmap a(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
