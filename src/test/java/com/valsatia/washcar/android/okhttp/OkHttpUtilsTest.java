/*
 * Tests OkHttpUtils request builders and callbacks against a JDK HttpServer on a loopback port,
 * started before each test and stopped after it. The server records each request's method and URI
 * in seen and answers with a small JSON body, with 404 for /gone and no body for HEAD. run
 * executes a RequestCall, pumps the main looper until a callback fires and prefixes the result
 * with the looper it ran on. The tests therefore check both the outcome and that callbacks run on
 * the main looper.
 */
package com.valsatia.washcar.android.okhttp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valsatia.washcar.android.okhttp.builder.HeadBuilder;
import com.valsatia.washcar.android.okhttp.callback.StringCallback;
import com.valsatia.washcar.android.okhttp.request.RequestCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    /**
     * Server threads add entries while the test thread reads them, hence a copy-on-write list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back from the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body = "{\"status\":1}".getBytes();
            int code = ex.getRequestURI().getPath().equals("/gone") ? 404 : 200;
            boolean head = ex.getRequestMethod().equals("HEAD");
            // A length of -1 sends headers with no body, as a HEAD response needs; other requests
            // get the exact body length.
            ex.sendResponseHeaders(code, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + path;
    }

    /** Runs the call and returns what reached the callback, prefixed by the looper it ran on. */
    private static String run(RequestCall call) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        String[] out = new String[1];
        call.execute(new StringCallback() {
            @Override
            public void onError(Call c, Exception e) {
                out[0] = where() + "error " + e.getMessage();
            }

            @Override
            public void onResponse(String response) {
                out[0] = where() + "ok " + response;
            }
        });
        // Up to 1000 rounds of 10 ms, about 10 seconds; on timeout null is returned and the
        // caller's assertion fails.
        for (int i = 0; i < 1000 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return out[0];
    }

    private static String where() {
        return Looper.myLooper() == getMainLooper() ? "main " : "other ";
    }

    @Test
    public void getWithParamsAndHeadAnswerOnTheMainLooper() throws Exception {
        assertEquals("main ok {\"status\":1}",
                run(OkHttpUtils.get().addParams("a", "1").addParams("b", "x y").url(url("/list?id=5")).build()));
        assertEquals("main ok ", run(new HeadBuilder().addParams("id", "7").url(url("/head")).build()));
        // Params follow the URL's own query, with the space encoded as %20, and the HEAD builder
        // also puts its params in the query.
        assertEquals(List.of("GET /list?id=5&a=1&b=x%20y", "HEAD /head?id=7"), seen);
    }

    @Test
    public void notFoundAndClosedPortReachOnErrorOnTheMainLooper() throws Exception {
        assertEquals("main error HTTP 404", run(OkHttpUtils.get().url(url("/gone")).build()));
        String closed = url("/list");
        // Once stopped, the port refuses connections; only the prefix is checked, because the rest
        // of the message comes from the network stack.
        server.stop(0);
        assertTrue(run(OkHttpUtils.get().url(closed).build()).startsWith("main error "));
    }
}
