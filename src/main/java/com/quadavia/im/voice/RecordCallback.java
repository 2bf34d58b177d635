package com.quadavia.im.voice;

/**
 * What a recorder (MP3Recorder, VoiceRecorder) reports about one recording, always on the main
 * thread. A recording ends with exactly one of onRecordFinished, onRecordTooShort, onRecordStop
 * (discarded) or onRecordError.
 */
public interface RecordCallback {

    /** The recorder is setting up the microphone. */
    void onRecordReady();

    /** Sound is being captured from now on. */
    default void onRecordStart() {
    }

    /** The recording was discarded; its file is gone. */
    void onRecordStop();

    /** Capture is paused (no sound is taken until it resumes). */
    void onRecordPaused();

    /** The recording was too short to keep; its file is gone. */
    void onRecordTooShort();

    /** The recording is complete in the file at path. */
    void onRecordFinished(String path);

    /** The recording failed. */
    void onRecordError();

    /** Whole seconds recorded so far, about once a second. */
    void onRecordProgress(int second);

    /** The current loudness; the scale is the recorder's own. */
    void onAmplitudeChanged(int v);
}
