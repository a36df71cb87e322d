package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in for the brand's console (see StubServer), the brand config's console_base_url: it
 * serves the brand's texts over HTTP at /openapi/v1/whiteBrand/PAGE?lang=LANG (PAGE about,
 * termsAndConditions or privacy), as the brand set them with setText; a text not set is not found.
 */
public class ConsoleService {

    private static final String PAGES = "/openapi/v1/whiteBrand/";

    private final HttpServer http;
    private final Map<String, String> texts = new ConcurrentHashMap<>();

    ConsoleService() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PAGES, this::page);
        http.start();
    }

    String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void setText(String page, String lang, String text) {
        texts.put(page + "?lang=" + lang, text);
    }

    void close() {
        http.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String text = texts.get(exchange.getRequestURI().getPath().substring(PAGES.length()) + "?" + exchange.getRequestURI().getQuery());
        byte[] body = text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(text != null ? 200 : 404, text != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
