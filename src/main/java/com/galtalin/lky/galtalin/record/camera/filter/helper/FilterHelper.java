package com.galtalin.lky.galtalin.record.camera.filter.helper;

/**
 * The settings of an animated effect: how long each of its frames shows, in milliseconds (0 for a
 * still picture).
 */
public class FilterHelper {

    private final int interval;

    public FilterHelper(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }
}
