/* Stand-in for the unserved library fm.jiecao.jcvideoplayer_lib (class JCVideoPlayer):
 * only the static release of all videos. */
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayer {

    /** Releases all videos. */
    public static void C() {
        i.d().c();
    }
}
