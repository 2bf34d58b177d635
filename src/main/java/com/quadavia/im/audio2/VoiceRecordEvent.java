package com.quadavia.im.audio2;

/**
 * EventBus event posted by VoiceRecordActivity2 when the user keeps a recording: the MP3 file and
 * its length in milliseconds.
 */
public class VoiceRecordEvent {
    public final String filePath;
    public final long duration;

    public VoiceRecordEvent(String filePath, long duration) {
        this.filePath = filePath;
        this.duration = duration;
    }
}
