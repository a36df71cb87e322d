/*
 * Starts a local HTTP server before each test with three fixed pages, asks RichPreview for each
 * page's preview and stops the server afterwards. The test checks three cases. Open Graph title
 * and description win over the page's title and description meta tag. The plain tags are used when
 * no Open Graph tags exist. A page with neither yields a preview with no title. preview() turns
 * the asynchronous listener into a blocking call with a latch.
 */
package im.actor.sdk.view.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RichPreviewTest {

    private HttpServer server;

    @Before
    public void startPages() throws Exception {
        // Port 0 lets the system choose a free port; preview() reads the chosen port back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Single and double quotes, upper-case META/PROPERTY/CONTENT and an &amp; entity are mixed
        // here. The expected title "Fish & Chips" requires the entity to be decoded.
        page("/og", "<html><head><title>Plain</title><meta name=\"description\" content=\"plain text\">"
                + "<meta property='og:title' content='Fish &amp; Chips'><META PROPERTY=\"og:description\" CONTENT=\"Hot\"></head></html>");
        // Here content comes before name, so the parser must not depend on attribute order.
        page("/plain", "<title>Only a title</title><meta content=\"described\" name=\"description\">");
        page("/none", "<p>no head</p>");
        server.start();
    }

    @After
    public void stopPages() {
        server.stop(0);
    }

    private void page(String path, String html) {
        server.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the string length, so the client
            // reads the whole body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private LinkPreviewMetadata preview(String path) throws Exception {
        // The anonymous listener cannot assign a local variable, so it writes the result into this
        // one-element array.
        LinkPreviewMetadata[] result = new LinkPreviewMetadata[1];
        CountDownLatch done = new CountDownLatch(1);
        new RichPreview(new ResponseListener() {
            @Override
            public void onData(LinkPreviewMetadata metaData) {
                result[0] = metaData;
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                // An error also releases the latch but leaves result[0] null, so a failed fetch
                // returns null instead of hanging the test.
                done.countDown();
            }
        }).getPreview("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Fails the test if neither callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void openGraphTagsComeFirstThenThePageTitleAndDescription() throws Exception {
        LinkPreviewMetadata og = preview("/og");
        assertTrue(og.getUrl().endsWith("/og"));
        assertEquals("Fish & Chips", og.getTitle());
        assertEquals("Hot", og.getDescription());

        LinkPreviewMetadata plain = preview("/plain");
        assertEquals("Only a title", plain.getTitle());
        assertEquals("described", plain.getDescription());

        // With no head and no tags, the preview still arrives but its title is null.
        assertNull(preview("/none").getTitle());
    }
}
