/*
 * Turns each HttpRuntime call into an OkHttp request, built by a supplier inside call, and runs it
 * asynchronously on one shared client. The promise resolves with the body bytes and a
 * case-insensitive header map. Callback-style methods reuse the same promise path through deliver,
 * which hands every failure to the callback as an HTTPError. Transport and other non-HTTP errors
 * carry code 0 with the original cause attached.
 */
package im.actor.runtime;

import im.actor.runtime.http.HTTPCallback;
import im.actor.runtime.http.HTTPError;
import im.actor.runtime.http.HTTPResponse;
import im.actor.runtime.promise.Promise;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP over OkHttp. Promises and callbacks complete on OkHttp's threads; a status outside 2xx is
 * an HTTPError with that code.
 */
public class HttpRuntimeProvider implements HttpRuntime {

    /**
     * One client for all requests, so its connection pool and dispatcher are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * JSON types the post bodies; BINARY types put contents and multipart files.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType BINARY = MediaType.get("application/octet-stream");

    /**
     * With partial set, asks for the bytes from startOffset, size bytes long and not past
     * totalSize.
     */
    @Override
    public Promise<HTTPResponse> getMethod(String url, int startOffset, int size, int totalSize, boolean isPartial) {
        return call(() -> {
            Request.Builder request = new Request.Builder().url(url);
            if (isPartial) {
                // Range ends are inclusive, hence end - 1. Example: offset 1000, size 500, total
                // 1200 gives bytes=1000-1199. With a total of 0 or less the cap is skipped, giving
                // bytes=1000-1499.
                int end = totalSize > 0 ? Math.min(startOffset + size, totalSize) : startOffset + size;
                request.header("Range", "bytes=" + startOffset + "-" + (end - 1));
            }
            return request.build();
        });
    }

    @Override
    public void getMethod(String url, HTTPCallback httpCallback) {
        // Null headers become an empty header set in headers().
        getMethod(url, httpCallback, null);
    }

    @Override
    public void getMethod(String url, HTTPCallback httpCallback, Map<String, String> headers) {
        deliver(call(() -> new Request.Builder().url(url).headers(headers(headers)).build()), httpCallback);
    }

    @Override
    public Promise<HTTPResponse> headMethod(String url) {
        return call(() -> new Request.Builder().url(url).head().build());
    }

    @Override
    public void postMethod(String url, String body, HTTPCallback httpCallback, Map<String, String> headers) {
        // The body string is sent under the JSON media type, which carries its utf-8 charset.
        deliver(call(() -> new Request.Builder().url(url).headers(headers(headers))
                .post(RequestBody.create(body, JSON)).build()), httpCallback);
    }

    @Override
    public Promise<HTTPResponse> putMethod(String url, byte[] contents) {
        return call(() -> new Request.Builder().url(url).put(RequestBody.create(contents, BINARY)).build());
    }

    /**
     * A multipart form: the files at imagePath and at the second path (paths or file: URIs) as
     * "image" and "video", and the third value as "orderId", each only when given.
     */
    @Override
    public Promise<HTTPResponse> uploadFileMethod(String url, String imagePath, String videoPath,
                                                  String orderId, Map<String, String> outerHeaders) {
        return call(() -> {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (imagePath != null) {
                File image = file(imagePath);
                // The part's file name is the file's own name, not its full path.
                body.addFormDataPart("image", image.getName(), RequestBody.create(image, BINARY));
            }
            if (videoPath != null) {
                File video = file(videoPath);
                body.addFormDataPart("video", video.getName(), RequestBody.create(video, BINARY));
            }
            if (orderId != null) {
                body.addFormDataPart("orderId", orderId);
            }
            return new Request.Builder().url(url).headers(headers(outerHeaders)).post(body.build()).build();
        });
    }

    private static File file(String path) {
        // A file: string is parsed as a URI, so escapes decode: file:/sdcard/a%20b.jpg becomes
        // /sdcard/a b.jpg. Any other string is used as a plain path.
        return path.startsWith("file:") ? new File(URI.create(path)) : new File(path);
    }

    private static Headers headers(Map<String, String> headers) {
        return headers == null ? Headers.of() : Headers.of(headers);
    }

    private static void deliver(Promise<HTTPResponse> promise, HTTPCallback callback) {
        // An HTTPError from a non-2xx status passes through with its code; any other exception is
        // wrapped with code 0.
        promise.then(callback::onResponse).failure(e -> callback.onFailure(e instanceof HTTPError ? (HTTPError) e : error(e)));
    }

    private static HTTPError error(Exception cause) {
        // Code 0 marks a failure that has no HTTP status; initCause keeps the underlying
        // exception.
        HTTPError error = new HTTPError(0);
        error.initCause(cause);
        return error;
    }

    /**
     * A request that cannot be built, such as one with a malformed url, fails the promise.
     */
    private static Promise<HTTPResponse> call(Supplier<Request> request) {
        // Each promise makes one call. enqueue returns at once, and OkHttp answers on its own
        // thread.
        return new Promise<>(resolver -> CLIENT.newCall(request.get()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resolver.error(error(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including error statuses,
                // which frees the connection.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        resolver.error(new HTTPError(r.code()));
                        return;
                    }
                    // names() lists each name once, and header(name) gives the last value, so a
                    // repeated header keeps only one value.
                    TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (String name : r.headers().names()) {
                        headers.put(name, r.header(name));
                    }
                    // Reads the whole body into memory. An IOException while reading goes to
                    // onFailure and becomes code 0.
                    resolver.result(new HTTPResponse(r.body().bytes(), headers));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        }));
    }
}
