package com.galtalin.lky.galtalin.record.bean;

import com.galtalin.lky.galtalin.record.helper.RecordTimeType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A clip on its way to publishing: the video file, the pieces it was cut from, its length, the
 * background music's file and the volumes of its own sound and of the music. Passed between the
 * record screens as the extra "mTidalPatRecordDraftBean".
 */
public class TidalPatRecordDraftBean implements Serializable {

    private String videoPath;
    /**
     * Never null, so a caller can add to it directly.
     */
    private ArrayList<String> videoPathList = new ArrayList<>();
    /**
     * Milliseconds.
     */
    private int duration;
    private RecordTimeType recordTimeType = RecordTimeType.RECORD_TIME_15;
    /**
     * 0 when no background music is chosen.
     */
    private int musicId;
    /**
     * The background music's file; null when none is chosen.
     */
    private String musicPath;
    /**
     * 0 to 100.
     */
    private float videoVolume = 50f;
    private float musicVolume;
    /**
     * True for a clip picked from the device rather than recorded here.
     */
    private boolean localVideo;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public ArrayList<String> getVideoPathList() {
        return videoPathList;
    }

    public void setVideoPathList(ArrayList<String> videoPathList) {
        this.videoPathList = videoPathList != null ? videoPathList : new ArrayList<String>();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public RecordTimeType getRecordTimeType() {
        return recordTimeType;
    }

    public void setRecordTimeType(RecordTimeType recordTimeType) {
        this.recordTimeType = recordTimeType;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }
}
