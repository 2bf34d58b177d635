/*
 * Tests HttpClient's request builders against an in-process JDK HttpServer on a free loopback
 * port. A single handler records the latest request's method, raw query and body in seen. It
 * answers by path: /sign with a data object, /banners with a data list, /denied with a failure
 * resultCode, and any other path with HTTP 500. Callbacks run on the main looper, so each test
 * waits with await, which keeps idling that looper until a result is set.
 */
package network.http.okhttp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadavia.im.bean.CommonBanner;
import com.quadavia.im.bean.me.SignInBean;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;
import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Holds only the most recent request. Each key is overwritten by the next request, so tests
     * read it right after their own call completes.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at end of stream, copying only the n bytes filled
                // each time.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // The handler runs on the server's threads while tests read seen from the test thread.
            synchronized (seen) {
                seen.put("method", exchange.getRequestMethod());
                // getRawQuery gives null when the URL has no query, which the POST test relies on.
                seen.put("query", exchange.getRequestURI().getRawQuery());
                seen.put("body", body.toString("UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            String reply;
            int status = 200;
            if (path.equals("/sign")) {
                reply = "{\"resultCode\":1,\"resultMsg\":\"\",\"data\":{\"hasSignUp\":true}}";
            } else if (path.equals("/banners")) {
                reply = "{\"resultCode\":1,\"data\":[{\"id\":3,\"title\":\"A\"},{\"id\":4,\"title\":\"B\"}]}";
            } else if (path.equals("/denied")) {
                reply = "{\"resultCode\":1030101,\"resultMsg\":\"登录过期\"}";
            } else {
                status = 500;
                reply = "oops";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, since the Chinese
            // resultMsg takes three bytes per character.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Gives back null if nothing arrives within ten seconds, so a missing callback fails the
     * assertion instead of hanging. Each pass runs queued main-thread tasks, which is where
     * callbacks are posted, then sleeps 10 ms.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Takes alternating keys and values, so params("a", "b") gives {a=b} and params() gives an
     * empty map. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void postSendsAFormAndParsesTheDataObjectOnTheMainThread() throws Exception {
        AtomicReference<ApiResponse<SignInBean>> got = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HttpClient.post().url(base + "/sign").params(params("access_token", "t 1", "day", "3")).build()
                .execute(new JsonCallback<SignInBean>(SignInBean.class) {
                    @Override
                    public void onResponse(ApiResponse<SignInBean> response) {
                        thread.set(Thread.currentThread());
                        got.set(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        throw new AssertionError(e);
                    }
                });
        ApiResponse<SignInBean> response = await(got);
        assertEquals(1, response.getResultCode());
        assertTrue(response.getData().isHasSignUp());
        // Proves the callback was posted to the main thread rather than run on the network thread.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("POST", seen.get("method"));
        // The space in "t 1" arrives form-encoded as %20.
        assertTrue(seen.get("body").contains("access_token=t%201"));
        assertTrue(seen.get("body").contains("day=3"));
        // POST carries the parameters in the body, so the URL has no query.
        assertNull(seen.get("query"));
    }

    @Test
    public void getSendsAQueryAndParsesTheDataList() throws Exception {
        AtomicReference<ApiResult<CommonBanner>> got = new AtomicReference<>();
        HttpClient.get().url(base + "/banners").params(params("code", "party-banner")).build()
                .execute(new ListCallback<CommonBanner>(CommonBanner.class) {
                    @Override
                    public void onResponse(ApiResult<CommonBanner> result) {
                        got.set(result);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        throw new AssertionError(e);
                    }
                });
        ApiResult<CommonBanner> result = await(got);
        assertEquals(2, result.getData().size());
        assertEquals(4, result.getData().get(1).getId());
        assertEquals("B", result.getData().get(1).getTitle());
        assertEquals("GET", seen.get("method"));
        assertEquals("code=party-banner", seen.get("query"));
    }

    @Test
    public void aFailedCodeReachesOnResponseAndAFailedCallReachesOnError() throws Exception {
        AtomicReference<ApiResponse<Void>> denied = new AtomicReference<>();
        HttpClient.request().url(base + "/denied").params(params()).build().enqueue(new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                denied.set(response);
            }

            @Override
            public void onError(Call call, Exception e) {
                throw new AssertionError(e);
            }
        });
        ApiResponse<Void> response = await(denied);
        // A failing resultCode still arrives in onResponse, with resultMsg exposed as getMessage.
        // Only transport or parsing failures go to onError.
        assertEquals(1030101, response.getCode());
        assertEquals("登录过期", response.getMessage());
        // The reply has no data field, so the parsed data is null.
        assertNull(response.getData());

        // Two failing cases: a 500 reply whose body "oops" is not JSON, and port 1, where nothing
        // is expected to listen.
        for (String url : new String[]{base + "/broken", "http://127.0.0.1:1/none"}) {
            AtomicReference<Exception> error = new AtomicReference<>();
            HttpClient.get().url(url).params(params("a", "b")).build().execute(new JsonCallback<SignInBean>(SignInBean.class) {
                @Override
                public void onResponse(ApiResponse<SignInBean> r) {
                    throw new AssertionError("no response expected");
                }

                @Override
                public void onError(Call call, Exception e) {
                    assertFalse(call.isCanceled());
                    error.set(e);
                }
            });
            assertTrue(await(error) != null);
        }
    }
}
