/* Stand-in for the unserved Baidu map SDK (class MapStatusUpdate): a change to apply to the map
   status. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
