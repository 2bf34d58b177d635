package com.quadavia.im.audio_x;

import com.quadavia.im.voice.AudioPlayer;

/**
 * The one player of voice clips shown by VoiceAnimView (voice intros, voice messages): one clip
 * plays at a time. Playing another clip stops the current one; a second tap on the playing clip
 * stops it. Use it from the main thread.
 */
public class VoicePlayer implements AudioPlayer.PlayerListener {

    private static VoicePlayer instance;

    private final AudioPlayer player = new AudioPlayer();
    private VoiceAnimView playingView;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    private VoicePlayer() {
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

    public void stop() {
        player.stop();
        finished();
    }

    private void finished() {
        if (playingView != null) {
            playingView.stopAnim();
            playingView = null;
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
