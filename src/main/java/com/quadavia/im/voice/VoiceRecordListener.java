/*
 * Receives the start of a voice recording, the finished file with its length in seconds, or its
 * cancellation.
 */
package com.quadavia.im.voice;

public interface VoiceRecordListener {
    void onRecordStart();

    void onRecordFinished(String audioPath, int duration);

    void onRecordCancel();
}
