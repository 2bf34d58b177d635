/*
 * Serializable holder for one song's metadata, lyric path and text, a clip start time and
 * selected, available, original and local flags, with the duration kept in milliseconds.
 */
package com.galtalin.lky.galtalin.record.bean;

import java.io.Serializable;

/**
 * 歌曲相关信息
 */
public class MusicBean implements Serializable {

    private String album;           // 专辑名称
    private String name;            // 音乐名称
    private String author;          // 音乐作者
    /**
     * Kept in milliseconds; setDurationMs stores its argument unchanged and getDurationSeconds
     * derives whole seconds from it.
     */
    private int durationMs;         // 音乐时长
    private String cover;           // 歌曲封面
    private String url;             // 歌曲在线地址
    private String lyricPath;       // 歌词文件地址
    private String lyrics;          // 歌词

    // 音乐片段开始时间
    private int startTime;

    // 是否已选中
    private boolean selected;
    // 音频是否可用
    private boolean available;
    // 是否原声
    private boolean original;
    // 是否是本地下载
    private boolean local;

    private int musicId;

    /**
     * Integer division truncates, so 2999 ms gives 2 seconds and anything under 1000 ms gives 0.
     */
    public int getDurationSeconds() {
        return durationMs / 1000;
    }

    /**
     * Builds a new bean that always has local and original set to false and available set to true,
     * whatever this bean holds. Album, id, name, author, duration, lyric path and start time are
     * copied; cover, url, lyrics and selected are not set, so they stay at their field defaults of
     * null and false.
     */
    public MusicBean copy() {
        final MusicBean copy = new MusicBean();
        copy.setLocal(false);
        copy.setOriginal(false);
        copy.setAlbum(this.album);
        copy.setMusicId(this.musicId);
        copy.setName(this.name);
        copy.setAuthor(this.author);
        copy.setDurationMs(this.durationMs);
        copy.setAvailable(true);
        copy.setLyricPath(this.lyricPath);
        copy.setStartTime(this.startTime);
        return copy;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setDurationMs(int durationMillis) {
        this.durationMs = durationMillis;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
