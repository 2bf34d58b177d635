/* Stand-in for the unserved library fm.jiecao.jcvideoplayer_lib (custom class JCVideoViewbyXuan):
 * a video view backed by Android's VideoView that plays a path or URL and reports its
 * progress through the listener h. */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class JCVideoViewbyXuan extends VideoView {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 5;
    private static final int STATE_COMPLETE = 6;
    private static final int STATE_ERROR = 7;

    /** Current state: 0 idle, 1 preparing, 2 playing, 5 paused, 6 completed, 7 error. */
    public int a = STATE_NORMAL;
    /** Flag the caller clears before playing; this stand-in keeps it but does not act on it. */
    public boolean b;

    private h listener;

    public JCVideoViewbyXuan(Context context) {
        super(context);
        init();
    }

    public JCVideoViewbyXuan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JCVideoViewbyXuan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                a = STATE_PLAYING;
                if (listener != null) listener.d();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                a = STATE_COMPLETE;
                if (listener != null) listener.c();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                a = STATE_ERROR;
                if (listener != null) listener.e();
                return true;
            }
        });
    }

    /** Sets the playback listener. */
    public void a(h listener) {
        this.listener = listener;
    }

    /** Sets the source (file path or URL) and starts playing once prepared. */
    public void a(String url) {
        a = STATE_PREPARING;
        i.d().a(this);
        if (listener != null) listener.a();
        setVideoPath(url);
        start();
    }

    /** Seeks to the given position in milliseconds. */
    public void c(int ms) {
        seekTo(ms);
    }

    /** Whether the video is playing. */
    public boolean f() {
        return isPlaying();
    }

    /** Pauses playback. */
    public void h() {
        pause();
        a = STATE_PAUSE;
        if (listener != null) listener.onPause();
    }

    /** Stops playback and releases the player (used by the media manager i). */
    void release() {
        stopPlayback();
        a = STATE_NORMAL;
    }
}
