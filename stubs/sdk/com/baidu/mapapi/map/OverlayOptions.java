/* Stand-in for the unserved Baidu map SDK (class OverlayOptions): base of the overlay descriptions. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
