/* Stand-in for the unserved library top.zibin.luban (interface OnCompressListener): compression
 * callbacks. The start callback exists under two names (onStart and d); both are default no-ops
 * so a caller overrides whichever it uses, and Luban calls both. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    default void onStart() {
    }

    default void d() {
    }

    void onSuccess(File file);

    void onError(Throwable e);
}
