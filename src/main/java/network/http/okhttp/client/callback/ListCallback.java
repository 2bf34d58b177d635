/*
 * Reads the envelope's data array as a List of T for BaseCallback and passes the ApiResult to
 * onResponse on the main thread.
 */
package network.http.okhttp.client.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import network.http.okhttp.client.result.ApiResult;

/**
 * A response whose data is a JSON array of T.
 */
public abstract class ListCallback<T> extends BaseCallback<ApiResult<T>> {
    private final Class<T> clazz;

    public ListCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onResponse(ApiResult<T> result);

    @Override
    protected ApiResult<T> parse(JSONObject envelope) {
        ApiResult<T> result = new ApiResult<>();
        JSONArray data = envelope.getJSONArray("data");
        // A missing or null data leaves the list null, not empty, so callers must check for null.
        if (data != null) {
            result.setData(data.toJavaList(clazz));
        }
        return result;
    }

    @Override
    protected void deliver(ApiResult<T> result) {
        onResponse(result);
    }
}
