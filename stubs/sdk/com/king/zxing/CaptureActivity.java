/* Stand-in for the unserved library com.king.zxing (class CaptureActivity, the camera scan
 * screen). The camera is a device: this Activity only shows the layout a subclass returns from
 * c() and never scans, so it ends with no result unless the subclass sets one. */
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = c();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /** The layout id to show; subclasses override it. 0 shows nothing. */
    public int c() {
        return 0;
    }
}
