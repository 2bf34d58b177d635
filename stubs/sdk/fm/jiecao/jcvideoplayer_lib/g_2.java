/* Stand-in for the unserved library fm.jiecao.jcvideoplayer_lib (class g_2): a plain event
 * object carrying a message, posted on the EventBus. */
package fm.jiecao.jcvideoplayer_lib;

public class g_2 {

    public final String message;

    public g_2(String message) {
        this.message = message;
    }
}
