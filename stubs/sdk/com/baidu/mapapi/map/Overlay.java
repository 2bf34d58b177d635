/* Stand-in for the unserved Baidu map SDK (class Overlay): an overlay added to the map. */
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
