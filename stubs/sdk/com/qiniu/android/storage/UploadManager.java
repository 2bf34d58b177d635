/* Stand-in for the unserved Qiniu upload SDK (class UploadManager): Qiniu's cloud cannot be
   reached here, so put() sends the file over OkHttp as a multipart POST (fields file, key, token)
   to the URL in the system property qiniu.upload.url (default http://127.0.0.1:8080/upload),
   telling the progress after each chunk of the configuration's chunk size it has sent, and
   reports back on the main thread. */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadManager {
    private static final String DEFAULT_URL = "http://127.0.0.1:8080/upload";

    private final OkHttpClient client;
    private final int chunkSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        chunkSize = config.chunkSize;
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    /** options may be null. */
    public void put(File file, final String key, String token, final UpCompletionHandler completionHandler,
                    final UploadOptions options) {
        if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
            finish(key, new ResponseInfo(-1, "cancelled"), null, completionHandler, null);
            return;
        }
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody(file, MediaType.parse(mimeType), key, options));
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        if (token != null) {
            body.addFormDataPart("token", token);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(System.getProperty("qiniu.upload.url", DEFAULT_URL))
                .post(body.build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(key, new ResponseInfo(-1, e.toString()), null, completionHandler, options);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    // not JSON: the handler gets null
                }
                int code = response.code();
                String error = null;
                if (code != 200) {
                    error = json != null && json.has("error") ? json.optString("error") : "HTTP " + code + " " + text;
                }
                finish(key, new ResponseInfo(code, error), json, completionHandler, options);
            }
        });
    }

    /** The file's bytes; after each full chunk but the last, the progress so far on the main thread. */
    private RequestBody fileBody(final File file, final MediaType type, final String key, final UploadOptions options) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                try (Source source = Okio.source(file)) {
                    // Each read stops at the end of a chunk.
                    for (long n; (n = source.read(sink.buffer(), Math.min(8192, chunkSize - sent % chunkSize))) != -1; ) {
                        sink.emit();
                        sent += n;
                        if (sent < total && sent % chunkSize == 0
                                && options != null && options.progressHandler != null) {
                            final double percent = (double) sent / total;
                            mainHandler.post(() -> options.progressHandler.progress(key, percent));
                        }
                    }
                }
            }
        };
    }

    /** On the main thread: progress 1.0 after a success, then the completion handler. */
    private void finish(final String key, final ResponseInfo info, final JSONObject response,
                        final UpCompletionHandler completionHandler, final UploadOptions options) {
        mainHandler.post(() -> {
            if (info.isOK() && options != null && options.progressHandler != null) {
                options.progressHandler.progress(key, 1.0);
            }
            completionHandler.complete(key, info, response);
        });
    }
}
