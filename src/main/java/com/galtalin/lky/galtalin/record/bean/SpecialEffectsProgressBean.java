/*
 * Serializable record of one applied special effect: its SpecialEffectsType, an integer progress
 * and start and end times, all set and read through plain accessors.
 */
package com.galtalin.lky.galtalin.record.bean;

import java.io.Serializable;

public class SpecialEffectsProgressBean implements Serializable {

    private int progress;
    private long startTime;
    private long endTime;
    /**
     * Stays null until setType is called, so readers of getType must allow for null.
     */
    private SpecialEffectsType type;

    public void setType(SpecialEffectsType type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public SpecialEffectsType getType() {
        return type;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getProgress() {
        return progress;
    }
}
