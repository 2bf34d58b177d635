package com.quadavia.im.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * Shared settings of the Volley requests.
 */
public class VolleyConfig {

    /** Time allowed for one attempt, in milliseconds. */
    public static final int TIMEOUT_MS = 15000;
    /** Retries after the first attempt fails. */
    public static final int MAX_RETRIES = 1;

    public static RetryPolicy defaultPolicy() {
        return new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
