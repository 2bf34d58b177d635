/* Stand-in for the unserved library me.nereo.multi_image_selector (class MultiImageSelector): a
 * builder, under its real and decompiler names, that opens MultiImageSelectorActivity for a
 * result. The chosen file paths come back under the extra "select_result". */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

    private int count = 9;
    private boolean multi = true;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public static MultiImageSelector c() {
        return create();
    }

    /** Accepted for the callers; the picker has no camera entry (the camera is a device). */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector a(boolean show) {
        return showCamera(show);
    }

    /** The most images that can be picked in multi mode. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector a(int count) {
        return count(count);
    }

    public MultiImageSelector multi() {
        this.multi = true;
        return this;
    }

    public MultiImageSelector a() {
        return multi();
    }

    public MultiImageSelector single() {
        this.multi = false;
        return this;
    }

    public MultiImageSelector b() {
        return single();
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, multi);
        activity.startActivityForResult(intent, requestCode);
    }

    public void a(Activity activity, int requestCode) {
        start(activity, requestCode);
    }
}
