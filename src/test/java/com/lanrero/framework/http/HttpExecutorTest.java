/*
 * Drives HttpExecutor against a local HttpServer: "/echo" records method, URI and body and answers
 * with a JSON envelope whose data.n counts hits, while "/broken" closes without an answer. The
 * tests cover GET query parameters, POST JSON bodies, delivery on a pool thread and on the main
 * thread, cache-first replay, the no-network code and a retry after failure. Callbacks arrive from
 * other threads, so results are polled while the main looper is idled.
 */
package com.lanrero.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.request.HttpRequest;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpExecutorTest {

    private HttpServer server;
    /**
     * A thread-safe list, because the server's handler threads add to it while the test thread
     * reads it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * One counter for both contexts; each "/echo" reply carries its value, which lets a test tell
     * a new response from a stored one.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] out = ("{\"code\":200,\"msg\":\"\",\"data\":{\"n\":" + hits.incrementAndGet() + "}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/broken", exchange -> {
            hits.incrementAndGet();
            // Closing the exchange without sending headers leaves the client with no response, and
            // hits counts each attempt so the retry can be checked.
            exchange.close(); // no response at all
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A handler as the app's endpoints are: a template copied per call, host and cookie added before it goes out. */
    private RequestHandler endpoint(String path, HttpRequest.HttpMethod method, boolean cacheFirst) {
        // The flag named cacheFirst is what setMultipart receives; the cache-first test relies on
        // passing true here.
        HttpRequest template = new HttpRequest(path).setMethod(method).setMultipart(cacheFirst);
        // The port is read from the server's bound address, since the system chose it.
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        return new RequestHandler() {
            public HttpRequest getRequestData() {
                return template.copy();
            }

            public void requestBeforeController(HttpRequest requestData) {
                requestData.setHost(host);
                requestData.addHeader("Cookie", "app_key=test;");
            }

            public void responseHandler(HttpResponse httpResponse) {
            }
        };
    }

    /**
     * Keeps each response together with the thread that delivered it, so tests can check which
     * callback runs on the main thread.
     */
    private static class Recorder implements HttpCallback {
        final List<HttpResponse> responses = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();

        public void onResult(HttpResponse response) {
            responses.add(response);
            threads.add(Thread.currentThread());
        }
    }

    /**
     * Polls up to 200 rounds of 25 ms (about 5 s), idling the main looper each round so callbacks
     * posted there run; the count is then asserted exactly, so extra deliveries fail too.
     */
    private static void await(Recorder recorder, int count) throws InterruptedException {
        for (int i = 0; i < 200 && recorder.responses.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, recorder.responses.size());
    }

    @Test
    public void getSendsParamsAndDeliversDataOnPoolAndMainThread() throws Exception {
        Recorder pool = new Recorder();
        Recorder main = new Recorder();
        // With two callbacks, pool gets the result on a worker thread and main gets it on the main
        // looper, as the thread checks below confirm.
        HttpExecutor.execute(endpoint("/echo", HttpRequest.HttpMethod.GET, false),
                new RequestParams().add("page", 2).add("word", "abc"), pool, main);
        await(pool, 1);
        await(main, 1);
        // The message argument prints the recorded line when the check fails; each parameter is
        // checked with contains, so their order in the query does not matter.
        assertTrue(seen.get(0), seen.get(0).startsWith("GET /echo?"));
        assertTrue(seen.get(0).contains("page=2") && seen.get(0).contains("word=abc"));
        assertEquals(1, new JSONObject(main.responses.get(0).getData()).getInt("n"));
        assertSame(Looper.getMainLooper().getThread(), main.threads.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), pool.threads.get(0));
    }

    @Test
    public void postSendsParamsAsJsonBodyToTheMainThreadCallback() throws Exception {
        Recorder main = new Recorder();
        HttpExecutor.execute(endpoint("/echo", HttpRequest.HttpMethod.POST, false),
                new RequestParams().add("video_id", 7), main);
        await(main, 1);
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /echo "));
        // Everything after "POST /echo " is the request body, parsed as JSON to check that
        // video_id 7 was sent.
        assertEquals(7, new JSONObject(seen.get(0).substring("POST /echo ".length())).getInt("video_id"));
        assertTrue(main.responses.get(0).isSuccess());
    }

    @Test
    public void cacheFirstEndpointDeliversCachedBodyThenFreshOne() throws Exception {
        RequestHandler cached = endpoint("/echo", HttpRequest.HttpMethod.POST, true);
        Recorder first = new Recorder();
        HttpExecutor.execute(cached, new RequestParams().add("id", 1), first);
        await(first, 1);

        Recorder second = new Recorder();
        HttpExecutor.execute(cached, new RequestParams().add("id", 1), second);
        // The second call expects two deliveries: first n=1, the body kept from the first call,
        // then n=2 from a new hit on the server.
        await(second, 2);
        assertEquals(1, new JSONObject(second.responses.get(0).getData()).getInt("n"));
        assertEquals(2, new JSONObject(second.responses.get(1).getData()).getInt("n"));
    }

    @Test
    public void noNetworkGivesCodeMinusOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the executor must answer -1 without contacting the server, so
        // seen stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder main = new Recorder();
        HttpExecutor.execute(endpoint("/echo", HttpRequest.HttpMethod.POST, false), new RequestParams(), main);
        await(main, 1);
        assertEquals(-1, main.responses.get(0).getCode());
        assertTrue(seen.isEmpty());
    }

    @Test
    public void failingServerIsRetriedOnceThenGivesCodeMinusTwo() throws Exception {
        // executeSync returns its result on the calling thread; two hits on "/broken" show exactly
        // one retry after the first failure before -2 comes back.
        HttpResponse response = HttpExecutor.executeSync(
                endpoint("/broken", HttpRequest.HttpMethod.POST, false), new RequestParams());
        assertEquals(-2, response.getCode());
        assertEquals(2, hits.get());
        assertFalse(response.isSuccess());
    }
}
