/* Stand-in for the unserved camera SDK com.maning.cameralibrary (class c.b_2, the camera
 * manager). The camera is a device: opening it does nothing, so the caller gets no result. */
package com.maning.cameralibrary.c;

import android.app.Activity;
import android.util.Log;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    /** The manager instance. */
    public static b_2 a() {
        return INSTANCE;
    }

    /** Would open the camera screen for a result; the stand-in opens nothing. */
    public void a(Activity activity, int requestCode) {
        Log.w("cameralibrary", "Camera stand-in: no camera screen, no result for request " + requestCode);
    }
}
