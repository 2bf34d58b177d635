package com.quadavia.im.audio2;

import com.quadavia.im.voice.AudioPlayer;

/**
 * Plays one voice clip (a local file or a URL) once. Each instance owns its player and frees it
 * when the clip ends, fails or is stopped, so a new VoicePlayer is made for every playback. The
 * finish listener hears the end and failures, not stop(). Use it from the main thread.
 */
public class VoicePlayer implements AudioPlayer.PlayerListener {

    public interface OnFinishListener {
        void onFinish();
    }

    private final AudioPlayer player;
    private OnFinishListener onFinishListener;
    private boolean released = false;

    public VoicePlayer() {
        player = new AudioPlayer();
        player.setListener(this);
    }

    public void play(String path) {
        if (released) {
            return;
        }
        player.playOnce(path);
    }

    public void stop() {
        if (released) {
            return;
        }
        player.stop();
        release();
    }

    public boolean isPlaying() {
        return !released && player.isPlaying();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void release() {
        released = true;
        player.setListener(null);
        player.release();
    }

    private void finished() {
        if (released) {
            return;
        }
        release();
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onPrepared2() {
    }

    @Override
    public void onError2() {
        finished();
    }

    @Override
    public void onCompletion2() {
        finished();
    }

    @Override
    public void onSeekComplete2() {
    }
}
