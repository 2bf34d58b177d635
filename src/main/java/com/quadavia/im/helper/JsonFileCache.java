/*
 * Persists API results as JSON in the app's private files and reads them back. saveCache
 * serializes a CountableData on a new thread into a file named by the key, and writingFlags allows
 * only one write per key at a time. The load methods read that file on a new thread and rebuild an
 * ApiResponse (one object) or an ApiResult (a list) from its resultCode, resultMsg and data
 * fields. They post the result, or null on failure, to the main thread, while readCache does the
 * list read synchronously. The WithPrefix variants join prefix and key into the file name, so
 * readers must use the writer's prefix and key.
 */
package com.quadavia.im.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.net.ListCallbacks;
import com.quadavia.im.volley.ObjectCallbacks;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;
import network.http.okhttp.client.result.CountableData;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonFileCache {

    /**
     * A fixed key, used as the file name when passed to saveCache or the load methods.
     */
    public static final String businessCircleKey = "business_circle";

    /**
     * Runs callback.onResult on the handler's thread. The load methods pass a main-looper handler,
     * so results arrive on the UI thread although the file work runs on a worker.
     */
    private static <T> void postResult(final Handler handler, final ObjectCallbacks.ObjectCallback<T> callback, final ApiResponse<T> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private static <T> void postListResult(final Handler handler, final ListCallbacks.ListCallback<T> callback, final ApiResult<T> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /**
     * Per-key write-in-progress flags, guarded by synchronizing on the map itself. Any code
     * touching it must do the same, because HashMap has no internal locking.
     */
    public static Map<String, Boolean> writingFlags = new HashMap<>();

    public static void saveCache(final Context context, final String key, final CountableData data) {
        // Null data and any result whose code is below 1 are not written.
        if (data == null) return;
        // 至少需要1个元素
        if (data.getResultCode() < 1) return;
        // 检查锁的状态
        synchronized (writingFlags) {
            // Check and set happen in one synchronized block, so two callers cannot both claim the
            // key. A save that arrives while another for the same key is running is dropped, not
            // queued, and the file keeps the earlier data.
            Boolean flag = writingFlags.get(key);
            if (flag != null && flag) {
                return;
            }
            writingFlags.put(key, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // MODE_PRIVATE truncates any existing file, so each save fully replaces the
                    // previous JSON for this key.
                    fos = context.openFileOutput(key, Context.MODE_PRIVATE);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The flag must also be released on this early exit. Otherwise every later save
                // for the key would be skipped for the life of the process.
                if (fos == null) {
                    synchronized (writingFlags) {
                        writingFlags.put(key, false);
                    }
                    return;
                }
                String resultJson = JSON.toJSONString(data);
                try {
                    // getBytes() uses the default charset, matching the default-charset
                    // InputStreamReader that the read methods use.
                    fos.write(resultJson.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Released in finally so that a failed write still lets the next save for this
                    // key run.
                    synchronized (writingFlags) {
                        writingFlags.put(key, false);
                    }
                }
            }
        }).start();
    }

    public static void saveCacheWithPrefix(final Context context, final String key, final String prefix, final CountableData data) {
        // The file name is prefix + key. For example, prefix "u1_" with key businessCircleKey
        // gives "u1_business_circle".
        saveCache(context, prefix + key, data);
    }

    public static <T> void loadCache(final Context context, final String key, final ObjectCallbacks.ObjectCallback<T> callback, final Class<T> clazz) {
        // Without a callback nothing could receive the result, so no thread is started.
        if (callback == null) return;
        // Created on the calling thread but bound to the main looper, so loadCache may be called
        // from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(context.openFileInput(key)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // A missing file, never saved or removed, produces a null result rather than an
                // error.
                if (reader == null) {
                    postResult(handler, callback, null);
                    return;
                }
                String readStr = "";
                String line = null;
                try {
                    // Lines are joined without line breaks. toJSONString writes a single line, so
                    // a file written by saveCache reads back unchanged.
                    while ((line = reader.readLine()) != null) {
                        readStr += line;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(readStr)) {
                    // 回调
                    postResult(handler, callback, null);
                } else {
                    try {
                        if (TextUtils.isEmpty(readStr)) {
                            postResult(handler, callback, null);
                            return;
                        }
                        // Rebuilds the envelope field by field. getIntValue gives 0 when
                        // resultCode is absent, and data is parsed into clazz, so clazz must match
                        // the type that was saved.
                        ApiResponse<T> data = new ApiResponse<>();
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(readStr);
                        data.setResultCode(jsonObject.getIntValue("resultCode"));
                        data.setResultMsg(jsonObject.getString("resultMsg"));
                        String body = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(readStr)) {
                            T object = JSON.parseObject(body, clazz);
                            data.setData(object);
                        }
                        // 回调
                        postResult(handler, callback, data);
                    } catch (Exception e) {
                        // Malformed JSON, or a data field that does not fit clazz, ends here and
                        // is reported as null, the same as a missing file.
                        e.printStackTrace();
                        postResult(handler, callback, null);
                    }
                }
            }
        }).start();
    }

    public static <T> void loadCacheListWithPrefix(Context context, final String key, final String prefix, final ObjectCallbacks.ObjectCallback<T> callback, final Class<T> clazz) {
        loadCache(context, prefix + key, callback, clazz);
    }

    public static <T> void loadListCache(final Context context, final String key, final ListCallbacks.ListCallback<T> callback, final Class<T> clazz) {
        // Handles the file like loadCache, but parses data with parseArray into a List of clazz
        // and delivers it as an ApiResult.
        if (callback == null) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(context.openFileInput(key)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if (reader == null) {
                    postListResult(handler, callback, null);
                    return;
                }
                String readStr = "";
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        readStr += line;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(readStr)) {
                    // 回调
                    postListResult(handler, callback, null);
                } else {
                    try {
                        if (TextUtils.isEmpty(readStr)) {
                            postListResult(handler, callback, null);
                            return;
                        }
                        ApiResult<T> data = new ApiResult<>();
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(readStr);
                        data.setResultCode(jsonObject.getIntValue("resultCode"));
                        data.setResultMsg(jsonObject.getString("resultMsg"));
                        String body = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(readStr)) {
                            List<T> origin = JSON.parseArray(body, clazz);
                            data.setData(origin);
                        }
                        // 回调
                        postListResult(handler, callback, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        postListResult(handler, callback, null);
                    }
                }
            }
        }).start();
    }

    public static <T> void loadListCacheWithPrefix(Context context, final String key, final String prefix, final ListCallbacks.ListCallback<T> callback, final Class<T> clazz) {
        loadListCache(context, prefix + key, callback, clazz);
    }

    /**
     * Does the same read and parse as loadListCache, but on the caller's thread, and returns the
     * result directly. It returns null for a missing, empty or unparsable file.
     */
    public static <T> ApiResult<T> readCache(final Context context, final String key, final Class<T> clazz) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(key)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (reader == null) {
            return null;
        }
        String readStr = "";
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                readStr += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(readStr)) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(readStr)) {
                return null;
            }
            ApiResult<T> data = new ApiResult<>();
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(readStr);
            data.setResultCode(jsonObject.getIntValue("resultCode"));
            data.setResultMsg(jsonObject.getString("resultMsg"));
            String body = jsonObject.getString("data");
            if (!TextUtils.isEmpty(readStr)) {
                List<T> origin = JSON.parseArray(body, clazz);
                data.setData(origin);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int[] getImageSize(String path){
        // Decodes the full bitmap only to read its size, so memory use grows with the image's
        // pixel count. The path must point to a decodable image. The result is {width, height}.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int[] wh = new int[2];
        wh[0] = bitmap.getWidth();
        wh[1] = bitmap.getHeight();
        // Recycled at once, since only the two dimensions are kept.
        bitmap.recycle();
        return wh;
    }
}
