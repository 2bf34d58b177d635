/*
 * Keeps one video's details as an immutable value: the constructor receives all nine values in a
 * fixed order and no setters exist, so changing any field means building a new instance.
 */
package com.quadavia.im.bean.me;

/**
 * One video of the device's media store, as the local video picker lists it. size is in bytes,
 * duration in milliseconds.
 */
public class VideoInfoBean {

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long size;
    private long duration;

    /**
     * Values are stored exactly as passed, with no null or range checks; six String parameters sit
     * side by side, so swapping two of them at a call site still compiles.
     */
    public VideoInfoBean(int id, String title, String album, String artist, String displayName,
                         String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
