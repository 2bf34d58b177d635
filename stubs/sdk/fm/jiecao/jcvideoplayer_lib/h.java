/* Stand-in for the unserved library fm.jiecao.jcvideoplayer_lib (listener interface h):
 * playback callbacks of JCVideoViewbyXuan. */
package fm.jiecao.jcvideoplayer_lib;

public interface h {

    /** Playback of a new source was requested; the player is preparing. */
    void a();

    /** Playback reached the end. */
    void c();

    /** The player is prepared and starts playing; the duration is known. */
    void d();

    /** Playback was paused. */
    void onPause();

    /** The player reported an error. */
    void e();
}
