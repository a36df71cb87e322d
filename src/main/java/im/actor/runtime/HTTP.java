/*
 * Static entry point for HTTP calls: each method forwards its arguments unchanged to one shared
 * HttpRuntime, built from HttpRuntimeProvider when the class initializes. The ranged GET, PUT,
 * HEAD and upload calls return a Promise of HTTPResponse. The GET and POST variants that take a
 * callback report through an HTTPCallback instead and return nothing.
 */
package im.actor.runtime;

import im.actor.runtime.http.HTTPCallback;
import im.actor.runtime.http.HTTPResponse;
import im.actor.runtime.promise.Promise;

import java.util.Map;

public class HTTP {

    /**
     * Created once during class initialization and shared by every caller of every method below.
     */
    private static HttpRuntime runtime = new HttpRuntimeProvider();

    /**
     * The byte range (startOffset and size, out of totalSize) and the partial flag go straight to
     * the runtime, with no checks made here.
     */
    public static Promise<HTTPResponse> getMethod(String url, int startOffset, int size, int totalSize, boolean isPartial) {
        return runtime.getMethod(url, startOffset, size, totalSize, isPartial);
    }

    public static void getMethod(String url, HTTPCallback callback) {
        runtime.getMethod(url, callback);
    }

    public static void getMethod(String url, HTTPCallback callback, Map<String, String> headers) {
        runtime.getMethod(url, callback, headers);
    }

    /**
     * Same as the five-argument getMethod with isPartial fixed to false.
     */
    public static Promise<HTTPResponse> getMethodNonePartial(String url, int startOffset, int size, int totalSize) {
        return getMethod(url, startOffset, size, totalSize, false);
    }

    public static Promise<HTTPResponse> putMethod(String url, byte[] contents) {
        return runtime.putMethod(url, contents);
    }

    public static void postMethod(String url, String contents, HTTPCallback callback, Map<String, String> headers) {
        runtime.postMethod(url, contents, callback, headers);
    }

    public static Promise<HTTPResponse> headMethod(String url) {
        return runtime.headMethod(url);
    }

    public static Promise<HTTPResponse> uploadFileMethod(String url, String imagePath, String videoPath,
                                                         String orderId, Map<String, String> outerHeaders) {
        return runtime.uploadFileMethod(url, imagePath, videoPath, orderId, outerHeaders);
    }
}
