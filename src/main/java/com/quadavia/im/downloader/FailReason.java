package com.quadavia.im.downloader;

/**
 * Why a download failed.
 */
public class FailReason {

    public enum FailType {
        /** The address is empty or the view is gone, so nothing was fetched. */
        NO_SOURCE,
        /** The file could not be fetched or stored. */
        IO_ERROR
    }

    private final FailType type;

    public FailReason(FailType type) {
        this.type = type;
    }

    public FailType getType() {
        return type;
    }
}
