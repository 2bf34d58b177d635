/*
 * Carries the state of one recording session: output, preview, temp and subtitle paths, volumes,
 * bitrate, timestamps and a list of lyric sign ranges kept as an encoded string so it serializes
 * with the bean. The two frequency lists are transient, so saveVoiceData writes each to its own
 * file under AppDirs.dataDir and records the paths, and the load methods later return the cached
 * list or read it back from that path. Those save and load steps each run on a new thread and
 * report through LoadCallback on that thread, so callers must hop threads themselves before
 * touching UI.
 */
package com.galtalin.lky.galtalin.record.bean;

import android.text.TextUtils;

import com.galtalin.lky.galtalin.AppDirs;
import com.galtalin.lky.galtalin.LoadCallback;
import com.galtalin.lky.galtalin.utils.ObjectFileIO;
import com.galtalin.lky.galtalin.utils.ObjectStringCodec;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 录音棚相关数据
 */
public class RecordingStudioInformationBean implements Serializable {

    private String remark;              // 备注
    private String title;               // 标题
    private String artist;              // 艺人
    private String tempPath;            // 存放中间件目录
    private String videoPath;           // 最终视频文件路径
    private String previewPath;             // 预览视频文件路径
    private String audioPath;           // 输出语音文件路径
    private int volume;                 // 音量
    private int bitrate;                // 比特率
    private long duration;              // 声音时长
    private long startTimestamp;        // 开始合成的时间戳
    private long endTimestamp;          // 结束合成的时间戳
    private String recordName;           // 合成名称
    private String thumb;               // 合成视频预览图路径
    private String subtitlePath;        // 字幕文件路径
    private String outputPath;          // 合成语音的输出路径
    private String backgroundPath;      // 背景文件路径

    private String voiceDataPath;       // 录制语音信息数据路径
    private String accompanyDataPath;   // 声音数据路径

    /**
     * Default mixing levels used until a setter runs: accompaniment 50, voice and music 100.
     */
    private float accompanyVolume = 50.0F;
    private float voiceVolume = 100.0F;
    private float musicVolume = 100.0F;

    /**
     * Transient, so both lists are null after the bean is deserialized; the load methods then
     * rebuild them from voiceDataPath and accompanyDataPath.
     */
    private transient ArrayList<VoiceFrequencyInfo> voiceFrequencies; // 录制声音数据列表
    private transient ArrayList<VoiceFrequencyInfo> accompanyFrequencies; // 声音数据列表
    /**
     * Holds the string produced by ObjectStringCodec.encode, so the range list travels with the
     * bean through Java serialization.
     */
    private String lyricSignRangesJson;  // 序列化后的歌词标签范围列表

    /**
     * Decodes a new list on every call, so changes to the returned list reach the bean only
     * through setLyricSignRanges. A null or empty string and a decode failure all yield an empty
     * list.
     */
    public ArrayList<LyricSignRangeInfo> getLyricSignRanges() {
        if (TextUtils.isEmpty(lyricSignRangesJson)) {
            return new ArrayList<>();
        }

        try {
            return (ArrayList<LyricSignRangeInfo>) ObjectStringCodec.decode(lyricSignRangesJson);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * If encoding throws, the previous string is kept unchanged and the caller gets no signal.
     */
    public void setLyricSignRanges(ArrayList<LyricSignRangeInfo> lyricSignRanges) {
        try {
            lyricSignRangesJson = ObjectStringCodec.encode(lyricSignRanges);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setLyricSignRangesJson(String lyricSignRangesJson) {
        this.lyricSignRangesJson = lyricSignRangesJson;
    }

    public String getLyricSignRangesJson() {
        return lyricSignRangesJson;
    }
    /**
     * 在后台线程中把两组声音数据写入文件
     */
    public void saveVoiceData(final ArrayList<VoiceFrequencyInfo> voiceFrequencies, final ArrayList<VoiceFrequencyInfo>  accompanyFrequencies, final LoadCallback callback) {
        // Returns before anything is written. The callback receives null, on the worker thread,
        // only after both files are written; any exception skips the callback entirely.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Setting the fields first lets the load methods answer from memory without
                    // reading the files back.
                    RecordingStudioInformationBean.this.voiceFrequencies = voiceFrequencies;
                    RecordingStudioInformationBean.this.accompanyFrequencies = accompanyFrequencies;

                    // File names come from the current time in milliseconds; the _1_ and _2_ parts
                    // keep the two files apart even when both calls read the same millisecond, and
                    // the .string ending is what the load methods check for.
                    voiceDataPath = AppDirs.dataDir + File.separator + System.currentTimeMillis() + "_1_AudioData.string";
                    accompanyDataPath = AppDirs.dataDir + File.separator + System.currentTimeMillis() + "_2_AudioData.string";
                    ObjectFileIO.writeObject(RecordingStudioInformationBean.this.voiceFrequencies, voiceDataPath);
                    ObjectFileIO.writeObject(RecordingStudioInformationBean.this.accompanyFrequencies, accompanyDataPath);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 读取录制音像文件
     */
    public void loadVoiceFrequencies(final LoadCallback callback) {
        // Does nothing when callback is null. Otherwise it gives an empty list for an empty path,
        // the cached list if present, or the list read from the file; a path without the .string
        // ending, a missing file or a read error all give a new empty list and leave the cache
        // null, so a later call tries the file again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (TextUtils.isEmpty(voiceDataPath)) {
                    callback.onResult(new ArrayList<VoiceFrequencyInfo>());
                    return;
                }

                if (voiceFrequencies != null) {
                    callback.onResult(voiceFrequencies);
                    return;
                }

                if (voiceFrequencies == null) {
                    if (voiceDataPath.endsWith(".string")) {
                        if (new File(voiceDataPath).exists()) {
                            try {
                                // Caching the read list means later calls, and
                                // isVoiceFrequenciesEmpty, see it without touching the file.
                                voiceFrequencies = (ArrayList<VoiceFrequencyInfo>) ObjectFileIO.readObject(voiceDataPath);
                                callback.onResult(voiceFrequencies);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onResult(new ArrayList<VoiceFrequencyInfo>());
                }
            }
        }).start();
    }

    /**
     * 读取声音文件
     */
    public void loadAccompanyFrequencies(final LoadCallback callback) {
        // Works the same way as loadVoiceFrequencies, but for the accompaniment list and
        // accompanyDataPath.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (TextUtils.isEmpty(accompanyDataPath)) {
                    callback.onResult(new ArrayList<VoiceFrequencyInfo>());
                    return;
                }

                if (accompanyFrequencies != null) {
                    callback.onResult(accompanyFrequencies);
                    return;
                }

                if (accompanyFrequencies == null) {
                    if (accompanyDataPath.endsWith(".string")) {
                        if (new File(accompanyDataPath).exists()) {
                            try {
                                accompanyFrequencies = (ArrayList<VoiceFrequencyInfo>) ObjectFileIO.readObject(accompanyDataPath);
                                callback.onResult(accompanyFrequencies);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onResult(new ArrayList<VoiceFrequencyInfo>());
                }
            }
        }).start();
    }

    /**
     * Looks only at the in-memory list, so it reports empty after deserialization until a load or
     * save has filled the field, even when the data file has entries.
     */
    public boolean isVoiceFrequenciesEmpty() {
        return voiceFrequencies == null || voiceFrequencies.isEmpty();
    }

    public boolean isAccompanyFrequenciesEmpty() {
        return accompanyFrequencies == null || accompanyFrequencies.isEmpty();
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
    public String getPreviewPath() {
        return previewPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }


    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    // 声音数据返回
    public String getVoiceDataPath() {
        // A null path comes back as an empty string, so callers never receive null here.
        if (voiceDataPath == null) {
            return "";
        }
        synchronized (voiceDataPath) {
            return voiceDataPath;
        }
    }

    public void setVoiceDataPath(String voiceDataPath) {
        this.voiceDataPath = voiceDataPath;
    }

    /**
     * As with the voice path, null is turned into an empty string.
     */
    public String getAccompanyDataPath() {
        if (this.accompanyDataPath == null) {
            return "";
        }
        synchronized (this.accompanyDataPath) {
            return this.accompanyDataPath;
        }
    }

    public void setAccompanyDataPath(String accompanyDataPath) {
        this.accompanyDataPath = accompanyDataPath;
    }

    public void setAccompanyVolume(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
    }

    public void setVoiceVolume(float voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    public float getVoiceVolume() {
        return voiceVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }
}
