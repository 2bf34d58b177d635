/* Stand-in for the unserved Qiniu upload SDK (interface UpCancellationSignal). */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
