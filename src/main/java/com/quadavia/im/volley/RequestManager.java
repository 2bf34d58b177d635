package com.quadavia.im.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, started on first use.
 */
public class RequestManager {

    private final Context context;
    private RequestQueue queue;

    public RequestManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /**
     * Queues the request; a non-null tag lets cancelAll(tag) drop it later.
     */
    public <T> void addRequest(Object tag, Request<T> request) {
        if (tag != null) {
            request.setTag(tag);
        }
        getQueue().add(request);
    }

    public void cancelAll(Object tag) {
        if (tag != null && queue != null) {
            queue.cancelAll(tag);
        }
    }
}
