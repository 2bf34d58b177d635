/* Stand-in for the unserved Baidu map SDK (class BitmapDescriptor): names a marker image by its
   drawable resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
