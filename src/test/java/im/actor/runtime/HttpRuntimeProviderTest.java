/*
 * Exercises the runtime's HTTP helpers against a local JDK HttpServer: a ranged GET, a GET without
 * a range, and HEAD and POST calls, in both their promise and callback forms. The /file handler
 * records the method, Range header and white-brand-id header of each request in seen, then answers
 * 206 with a four-byte body and an X-Version header. The /missing handler answers 401 with no
 * body. Promise outcomes are collected by await, which returns either the error or the response.
 */
package im.actor.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import im.actor.core.Awaits;
import im.actor.runtime.http.HTTPCallback;
import im.actor.runtime.http.HTTPError;
import im.actor.runtime.http.HTTPResponse;
import im.actor.runtime.promise.Promise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpRuntimeProviderTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread. An absent header appears
     * as null in the recorded text.
     */
    private final AtomicReference<String> seen = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/file", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Range")
                    + " " + exchange.getRequestHeaders().getFirst("white-brand-id"));
            byte[] body = "part".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Version", "7");
            exchange.sendResponseHeaders(206, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Object await(Promise<HTTPResponse> promise) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        promise.after((r, e) -> {
            // An error takes precedence over a value, so callers tell the two apart by the type of
            // what comes back.
            outcome.set(e != null ? e : r);
            latch.countDown();
        });
        // the callbacks added on the main thread run there: its looper runs while waiting
        Awaits.await(() -> latch.getCount() == 0);
        return outcome.get();
    }

    @Test
    public void partialGetAsksForTheRangeAndGivesBodyAndHeaders() throws Exception {
        // With these arguments the request is expected to carry Range bytes=10-11 and no brand
        // header.
        HTTPResponse response = (HTTPResponse) await(HTTP.getMethod(base + "/file", 10, 5, 12, true));

        assertEquals("GET bytes=10-11 null", seen.get());
        assertEquals("part", new String(response.getContent(), StandardCharsets.UTF_8));
        // Looked up in lower case although the server sent X-Version, so response header names are
        // expected to be lowercased.
        assertEquals("7", response.getHeaders().get("x-version"));

        // The non-partial form sends no Range header.
        await(HTTP.getMethodNonePartial(base + "/file", 0, 0, 0));
        assertEquals("GET null null", seen.get());
    }

    @Test
    public void aStatusOutside2xxOrABadUrlFails() throws Exception {
        HTTPError error = (HTTPError) await(HTTP.headMethod(base + "/missing"));
        assertEquals(401, error.getErrorCode());
        // The status code also becomes the error message.
        assertEquals("401", error.getMessage());
        // A URL that cannot be parsed fails the promise with IllegalArgumentException rather than
        // an HTTPError.
        assertTrue(await(HTTP.headMethod("not a url")) instanceof IllegalArgumentException);

        AtomicReference<Object> outcome = new AtomicReference<>();
        // One count per request: the GET succeeds and the POST fails.
        CountDownLatch latch = new CountDownLatch(2);
        HTTPCallback callback = new HTTPCallback() {
            @Override
            public void onResponse(HTTPResponse response) {
                latch.countDown();
            }

            @Override
            public void onFailure(HTTPError e) {
                outcome.set(e.getErrorCode());
                latch.countDown();
            }
        };
        HTTP.getMethod(base + "/file", callback, Collections.singletonMap("white-brand-id", "1030"));
        // The /missing handler records nothing, so seen still holds the GET's line when it is
        // checked below.
        HTTP.postMethod(base + "/missing", "{}", callback, null);
        // the callbacks added on the main thread run there: its looper runs while waiting
        Awaits.await(() -> latch.getCount() == 0);
        assertEquals("GET null 1030", seen.get());
        assertEquals(401, outcome.get());
    }
}
