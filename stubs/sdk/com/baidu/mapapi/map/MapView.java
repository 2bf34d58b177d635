/* Stand-in for the unserved Baidu map SDK (class MapView): there is no map renderer here, so this
   is a plain empty View that holds the BaiduMap the code sets its status and overlays on. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing is rendered here, so there is nothing to free. */
    public void onDestroy() {
    }
}
