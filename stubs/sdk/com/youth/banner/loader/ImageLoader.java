/* Stand-in for the unserved library youth Banner 1.4 (class com.youth.banner.loader.ImageLoader):
 * the app's hook that creates and fills each banner page. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows one item of the list given to Banner.setImages in the page's image view. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Creates the image view for one page. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
