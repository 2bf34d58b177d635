/*
 * Wraps one MediaPlayer in an explicit state machine for audio playback from a URL or path. play()
 * either resets and asynchronously prepares a new source or continues the current one through
 * startPlayback. The MediaPlayer callbacks update the state and post messages to PlayerHandler,
 * which calls the PlayerListener on the handler's thread. Most query and control methods check the
 * state before touching the MediaPlayer. The object must be built on a thread with a Looper,
 * because the handler binds to that thread.
 */
package com.quadavia.im.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class AudioPlayer {
    /**
     * Tracked by this class itself rather than read from the MediaPlayer; e.g. PREPARING is set
     * right after prepareAsync returns.
     */
    private static final int STATE_IDLE          = 0;
    private static final int STATE_INITIALIZED   = 1;
    private static final int STATE_PREPARING     = 2;
    private static final int STATE_PREPARED      = 3;
    private static final int STATE_PLAYING       = 4;
    private static final int STATE_PAUSED        = 5;
    private static final int STATE_STOPPED       = 6;
    /**
     * Codes posted from the MediaPlayer callbacks to PlayerHandler.
     */
    private static final int MSG_PREPARED        = 1;
    private static final int MSG_BUFFERING       = 2;
    private static final int MSG_ERROR           = 3;
    private static final int MSG_COMPLETED       = 4;
    private static final int MSG_SEEK_COMPLETE   = 5;

    private int              state               = STATE_IDLE;

    private MediaPlayer      player;
    private PlayerHandler    handler;
    private PlayerListener   listener;
    /**
     * The last source given to setDataSource; play() compares against it to choose between
     * reloading and continuing.
     */
    private String           sourceUrl;
    /**
     * Set by pauseIfPlaying and cleared on completion; resumeIfPaused acts only while it is set,
     * so it does not restart playback that has finished.
     */
    private boolean          pausedByUser        = false;
    private boolean          autoResume          = false;
    /**
     * Starts false, which is the MediaPlayer default, so setLooping is called only when a
     * requested value differs.
     */
    private boolean          looping;

    public interface PlayerListener {
        void onBuffering(int percent);

        void onPreparing();

        void onPrepared();

        void onError();

        void onCompletion();

        void onSeekComplete();
    }

    public AudioPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(preparedListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        handler = new PlayerHandler();
    }

    /**
     * Runs when prepareAsync finishes. Playback starts at once, so PREPARED lasts only a moment,
     * and onPrepared reaches the listener after the sound is already playing.
     */
    private MediaPlayer.OnPreparedListener       preparedListener       = new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                state = STATE_PREPARED;
                                player.start();
                                state = STATE_PLAYING;
                                if (listener != null) {
                                    handler.obtainMessage(MSG_PREPARED).sendToTarget();

                                }
                            }
                        };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener     = new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                                if (listener != null) {
                                    Message msg = handler.obtainMessage(MSG_BUFFERING);
                                    msg.arg1 = percent;
                                    msg.sendToTarget();
                                }
                            }
                        };

    /**
     * Returning false leaves the error unhandled, so the MediaPlayer goes on to call the
     * completion listener; state is set to IDLE first so that the completion listener keeps it
     * IDLE.
     */
    private MediaPlayer.OnErrorListener          errorListener          = new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                state = STATE_IDLE;
                                if (listener != null) {
                                    handler.obtainMessage(MSG_ERROR).sendToTarget();
                                }
                                return false;
                            }
                        };

    private MediaPlayer.OnCompletionListener     completionListener     = new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // PAUSED after completion lets startPlayback call start() again,
                                // which replays the same source from the beginning. After an
                                // error the state stays IDLE, so play() resets the player.
                                if (state != STATE_IDLE) {
                                    state = STATE_PAUSED;
                                }
                                pausedByUser = false;
                                if (listener != null) {
                                    handler.obtainMessage(MSG_COMPLETED).sendToTarget();
                                }
                            }
                        };

    private MediaPlayer.OnSeekCompleteListener   seekCompleteListener   = new MediaPlayer.OnSeekCompleteListener() {

                            @Override
                            public void onSeekComplete(MediaPlayer mediaPlayer) {
                                if (listener != null) {
                                    handler.obtainMessage(MSG_SEEK_COMPLETE).sendToTarget();
                                }
                            }
                        };

    /**
     * Relays the MediaPlayer callbacks on the handler's thread; the listener is checked again here
     * because it may have been cleared between posting and handling.
     */
    private class PlayerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COMPLETED:
                    listener.onCompletion();
                    break;
                case MSG_BUFFERING:
                    listener.onBuffering(msg.arg1);
                    break;
                case MSG_ERROR:
                    listener.onError();
                    break;
                case MSG_PREPARED:
                    listener.onPrepared();
                    break;
                case MSG_SEEK_COMPLETE:

                    listener.onSeekComplete();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Continues from the tracked state: INITIALIZED or STOPPED need a new prepareAsync, and
     * playback then starts in preparedListener. PAUSED or PREPARED start directly. PLAYING,
     * PREPARING and IDLE are left as they are.
     */
    private void startPlayback() {
        switch (state) {
            case STATE_INITIALIZED:
            case STATE_STOPPED:
                player.prepareAsync();
                if (listener != null) {
                    listener.onPreparing();
                }
                state = STATE_PREPARING;
                break;
            case STATE_PAUSED:
            case STATE_PREPARED:
                player.start();
                state = STATE_PLAYING;
                break;
            case STATE_PLAYING:
            case STATE_PREPARING:
                break;
        }
    }

    /**
     * States in which duration, position, seek and stop are passed on to the MediaPlayer.
     */
    private boolean isControllable() {
        return isPlaying() || state == STATE_PREPARED || state == STATE_PAUSED;
    }

    /**
     * True when play(url) would not simply continue this source: a different or missing url,
     * nothing loaded, or a player that has to be prepared again first.
     */
    public boolean isNotCurrentSource(String url) {
        return (state == STATE_IDLE || sourceUrl == null || !sourceUrl.equals(url) || state == STATE_INITIALIZED || state == STATE_STOPPED);
    }

    public int getDuration() {
        // Gives 0 instead of calling the MediaPlayer outside the prepared, playing or paused
        // states.
        return isControllable() ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isControllable() ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        // Requires the tracked state and the MediaPlayer to agree that audio is playing.
        return state == STATE_PLAYING && player.isPlaying();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        if (isControllable()) {
            player.stop();
            state = STATE_STOPPED;
        }
    }

    /**
     * Unlike pause(), this marks the pause as one resumeIfPaused may undo; the return value tells
     * whether anything was paused.
     */
    public boolean pauseIfPlaying() {
        if (isPlaying()) {
            player.pause();
            state = STATE_PAUSED;
            pausedByUser = true;
            return true;
        }
        return false;
    }

    public boolean resumeIfPaused() {
        if (state == STATE_PAUSED && pausedByUser) {
            player.start();
            state = STATE_PLAYING;
            return true;
        }
        return false;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void play(String url, boolean shouldLoop) {
        // A null or empty url is ignored without telling the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (looping != shouldLoop) {
            player.setLooping(shouldLoop);
            looping = shouldLoop;
        }

        try {
            // A new or failed source is reset and loaded from scratch. The same source in any
            // other state is continued by startPlayback, e.g. replayed from the start after
            // completion.
            if (state == STATE_IDLE || sourceUrl == null || !sourceUrl.equals(url)) {
                player.reset();
                state = STATE_IDLE;
                sourceUrl = url;
                player.setDataSource(url);
                state = STATE_INITIALIZED;
                // Playback begins in preparedListener once preparation ends; onPreparing fires
                // here, before that.
                player.prepareAsync();
                if (listener != null) {
                    listener.onPreparing();
                }
                state = STATE_PREPARING;
            } else {
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int milliseconds) {
        if (isControllable()) {
            player.seekTo(milliseconds);
        }
    }

    /**
     * Frees the MediaPlayer; no new one is created here.
     */
    public void release() {
        player.release();
        state = STATE_IDLE;
    }

    /**
     * Plays without looping, and also turns looping off if an earlier play() turned it on.
     */
    public void playOnce(String url) {
        play(url, false);
    }
}
