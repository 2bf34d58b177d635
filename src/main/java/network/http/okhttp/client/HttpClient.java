/*
 * Builds one OkHttp request per HttpClient object and sends it asynchronously. A factory creates
 * the object, url and params fill it, and execute turns the params into a form body or query
 * string. It then enqueues the call on one shared OkHttpClient, so the result comes back through
 * the BaseCallback. build() returns the same object, and enqueue is execute under another name.
 */
package network.http.okhttp.client;

import java.util.Map;

import network.http.okhttp.client.callback.BaseCallback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP client on OkHttp: HttpClient.get().url(u).params(p).build().execute(callback).
 * get() sends the params as a query, post() as a form; the other entry points say no method and
 * send a query. The callback hears on the main thread.
 */
public class HttpClient {
    /**
     * One client for every request, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final boolean post;
    private String url;
    private Map<String, String> params;

    private HttpClient(boolean post) {
        this.post = post;
    }

    public static HttpClient get() {
        return new HttpClient(false);
    }

    public static HttpClient post() {
        return new HttpClient(true);
    }

    public static HttpClient request() {
        return get();
    }

    public static HttpClient getInstance() {
        return get();
    }

    public static HttpClient newRequest() {
        return get();
    }

    public static HttpClient newBuilder() {
        return get();
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpClient build() {
        return this;
    }

    public void execute(BaseCallback<?> callback) {
        Request.Builder request = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Entries with a null value are dropped, so {a=1, b=null} posts only a=1.
                    if (e.getValue() != null) form.add(e.getKey(), e.getValue());
                }
            }
            request.url(url).post(form.build());
        } else {
            // HttpUrl.get throws on a url it cannot parse, on the caller's thread, before any
            // callback is involved; the params are appended to any query the url already has.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) query.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            request.url(query.build());
        }
        CLIENT.newCall(request.build()).enqueue(callback);
    }

    public void enqueue(BaseCallback<?> callback) {
        execute(callback);
    }
}
