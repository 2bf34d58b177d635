package com.quadavia.im.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Volley request that posts the given form parameters and reads the usual envelope
 * ({"resultCode", "resultMsg", "data"}) whose data is a JSON array of T. The parsed envelope goes
 * to the callback on the main thread; a transport or parse failure goes to the error listener.
 */
public class ObjectCallbacks<T> extends Request<String> {

    public interface ObjectCallback<T> {
        void onSuccess(ApiResult<T> result);

        /**
         * A result whose data is one object (JsonFileCache's cached results; null when nothing is
         * cached): by default passed on to onSuccess with that object as a one-item list.
         */
        default void onResult(ApiResponse<T> result) {
            if (result == null) {
                onSuccess(null);
                return;
            }
            ApiResult<T> listResult = new ApiResult<>();
            listResult.setResultCode(result.getResultCode());
            listResult.setResultMsg(result.getResultMsg());
            if (result.getData() != null) {
                listResult.setData(Collections.singletonList(result.getData()));
            }
            onSuccess(listResult);
        }
    }

    private final ObjectCallback<T> callback;
    private final Class<T> clazz;
    private final Map<String, String> params;

    public ObjectCallbacks(String url, Response.ErrorListener errorListener, ObjectCallback<T> callback,
                           Class<T> clazz, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.callback = callback;
        this.clazz = clazz;
        this.params = params != null ? params : new HashMap<String, String>();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        ApiResult<T> result;
        try {
            result = parse(response);
        } catch (RuntimeException e) {
            deliverError(new ParseError(e));
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private ApiResult<T> parse(String text) {
        JSONObject envelope = JSON.parseObject(text);
        if (envelope == null) {
            throw new IllegalArgumentException("empty response");
        }
        ApiResult<T> result = new ApiResult<>();
        result.setResultCode(envelope.getIntValue("resultCode"));
        result.setResultMsg(envelope.getString("resultMsg"));
        JSONArray data = envelope.getJSONArray("data");
        if (data != null) {
            List<T> list = data.toJavaList(clazz);
            result.setData(list);
        }
        return result;
    }
}
