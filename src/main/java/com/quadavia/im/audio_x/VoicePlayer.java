package com.quadavia.im.audio_x;

import com.quadavia.im.voice.AudioPlayer;

/**
 * The player of voice clips (voice intros, voice messages). getInstance() is the one player shared
 * by VoiceAnimView rows: one clip plays at a time, playing another clip stops the current one and
 * a second tap on the playing clip stops it. A player made with new plays one clip by path and
 * frees itself when the clip ends, fails or is stopped; its finish listener hears the end and
 * failures, not stop(). Use it from the main thread.
 */
public class VoicePlayer implements AudioPlayer.PlayerListener {

    public interface OnFinishListener {
        void onFinish();
    }

    private static VoicePlayer instance;

    private final AudioPlayer player = new AudioPlayer();
    private VoiceAnimView playingView;
    private OnFinishListener onFinishListener;
    private boolean released = false;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public VoicePlayer() {
        player.setListener(this);
    }

    public void play(VoiceAnimView view) {
        if (view == playingView) {
            stop();
            return;
        }
        stop();
        String source = view.getVoiceSource();
        if (source == null || source.isEmpty()) {
            return;
        }
        playingView = view;
        view.startAnim();
        player.playOnce(source);
    }

    public void play(String path) {
        if (!released) {
            player.playOnce(path);
        }
    }

    public boolean isPlaying() {
        return !released && player.isPlaying();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void stop() {
        if (released) {
            return;
        }
        player.stop();
        stopAnim();
        releaseUnlessShared();
    }

    private void stopAnim() {
        if (playingView != null) {
            playingView.stopAnim();
            playingView = null;
        }
    }

    private void releaseUnlessShared() {
        if (this != instance) {
            released = true;
            player.setListener(null);
            player.release();
        }
    }

    private void finished() {
        if (released) {
            return;
        }
        stopAnim();
        releaseUnlessShared();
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
    public void onPrepared() {
    }

    @Override
    public void onError() {
        finished();
    }

    @Override
    public void onCompletion() {
        finished();
    }

    @Override
    public void onSeekComplete() {
    }
}
