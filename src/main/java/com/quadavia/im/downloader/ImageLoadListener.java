package com.quadavia.im.downloader;

import android.view.View;

/**
 * The steps of a file download (ImageLoader2.download), told on the main thread. view is the
 * view given to the download, e.g. the row's progress bar.
 */
public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, FailReason failReason, View view);

    /**
     * path is the downloaded file on this device.
     */
    void onLoadingComplete(String imageUri, String path, View view);

    void onLoadingCancelled(String uri, View view);
}
