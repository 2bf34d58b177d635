package com.galtalin.lky.galtalin.record.helper;

/**
 * The longest a recorded or picked clip may run.
 */
public enum RecordTimeType {

    RECORD_TIME_15(15 * 1000);

    private final int maxDurationMs;

    RecordTimeType(int maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    /**
     * Milliseconds.
     */
    public int getMaxDurationMs() {
        return maxDurationMs;
    }
}
