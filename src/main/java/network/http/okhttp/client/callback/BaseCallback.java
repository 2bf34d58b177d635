/*
 * Turns OkHttp's background-thread callbacks into main-thread calls. onResponse reads the body as
 * a JSON envelope, lets the subclass build the result, fills in the code and message, and posts
 * deliver. A network failure, a non-2xx status or any exception while reading goes to onError
 * instead, also on the main thread.
 */
package network.http.okhttp.client.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import network.http.okhttp.client.result.CountableData;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the envelope of a response and hands the result to the main thread.
 */
public abstract class BaseCallback<R extends CountableData> implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Builds the result from the envelope; the data is parsed by the subclass. */
    protected abstract R parse(JSONObject envelope);

    protected abstract void deliver(R result);

    public abstract void onError(Call call, Exception e);

    @Override
    public void onFailure(final Call call, final IOException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                // A 404 thus reaches onError as an IOException "HTTP 404", the same path as a
                // network failure.
                throw new IOException("HTTP " + response.code());
            }
            JSONObject envelope = JSON.parseObject(response.body().string());
            final R result = parse(envelope);
            // Set after parse, so subclasses only fill the data; a missing resultCode reads as 0,
            // which checkResult treats as failure.
            result.setResultCode(envelope.getIntValue("resultCode"));
            result.setResultMsg(envelope.getString("resultMsg"));
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        } catch (final Exception e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onError(call, e);
                }
            });
        } finally {
            // Closes the response on every path, including the non-2xx one where the body is never
            // read.
            response.close();
        }
    }
}
