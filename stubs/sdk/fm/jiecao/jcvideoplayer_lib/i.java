/* Stand-in for the unserved library fm.jiecao.jcvideoplayer_lib (class i, the media manager):
 * remembers the view that plays last so it can be released. */
package fm.jiecao.jcvideoplayer_lib;

import java.lang.ref.WeakReference;

public class i {

    private static final i INSTANCE = new i();

    private WeakReference<JCVideoViewbyXuan> current;

    /** The media manager instance. */
    public static i d() {
        return INSTANCE;
    }

    void a(JCVideoViewbyXuan view) {
        current = new WeakReference<>(view);
    }

    /** Stops and releases the player of the view that played last. */
    public void c() {
        JCVideoViewbyXuan view = current != null ? current.get() : null;
        if (view != null) {
            view.release();
        }
        current = null;
    }
}
