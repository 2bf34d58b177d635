package com.quadavia.im.net;

import network.http.okhttp.client.result.ApiResult;

/**
 * The callbacks of results whose data is a list (JsonFileCache's cached lists).
 */
public class ListCallbacks {

    public interface ListCallback<T> {
        /**
         * The result read back; null when nothing is cached or it cannot be read.
         */
        void onResult(ApiResult<T> result);
    }

    private ListCallbacks() {
    }
}
