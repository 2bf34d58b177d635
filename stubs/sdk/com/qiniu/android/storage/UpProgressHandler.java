/* Stand-in for the unserved Qiniu upload SDK (interface UpProgressHandler). */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent runs from 0.0 to 1.0. */
    void progress(String key, double percent);
}
