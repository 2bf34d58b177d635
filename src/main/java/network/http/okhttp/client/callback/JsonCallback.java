/*
 * Reads the envelope's data as one T for BaseCallback and passes the ApiResponse to onResponse on
 * the main thread; the Class is kept because T is erased at runtime.
 */
package network.http.okhttp.client.callback;

import com.alibaba.fastjson.JSONObject;

import network.http.okhttp.client.result.ApiResponse;

/**
 * A response whose data is one object of T: Void reads no data, String keeps the data's text.
 */
public abstract class JsonCallback<T> extends BaseCallback<ApiResponse<T>> {
    private final Class<T> clazz;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onResponse(ApiResponse<T> response);

    @Override
    @SuppressWarnings("unchecked")
    protected ApiResponse<T> parse(JSONObject envelope) {
        ApiResponse<T> result = new ApiResponse<>();
        if (clazz == String.class) {
            // For an object the text is its JSON, e.g. {"id":1} arrives as that string.
            result.setData((T) envelope.getString("data"));
        } else if (clazz != Void.class) {
            result.setData(envelope.getObject("data", clazz));
        }
        return result;
    }

    @Override
    protected void deliver(ApiResponse<T> result) {
        onResponse(result);
    }
}
