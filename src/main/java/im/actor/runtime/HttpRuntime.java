/*
 * Contract an HTTP backend fulfils so that HTTP can delegate to it, with an ObjectiveCName on each
 * method giving the selector that translated callers use. Ranged GET, HEAD, PUT and file upload
 * return a Promise, while POST takes a callback plus headers.
 */
package im.actor.runtime;

import com.google.j2objc.annotations.ObjectiveCName;

import im.actor.runtime.http.HTTPCallback;
import im.actor.runtime.http.HTTPResponse;
import im.actor.runtime.promise.Promise;

import java.util.Map;

public interface HttpRuntime {

    @ObjectiveCName("getMethodWithUrl:withStartOffset:withSize:withTotalSize:withPartial:")
    Promise<HTTPResponse> getMethod(String url, int startOffset, int size, int totalSize, boolean isPartial);

    /**
     * The default body is empty and never invokes the callback, so a backend that does not
     * override it leaves the caller with no response.
     */
    @ObjectiveCName("getMethodWithUrl:withHttpCallback:")
    default void getMethod(String url, HTTPCallback httpCallback) {

    }

    /**
     * Same as the two-argument form, with an empty default body, so the headers have no effect
     * unless this is overridden.
     */
    @ObjectiveCName("getMethodWithUrl:withHttpCallback:withHeaders:")
    default void getMethod(String url, HTTPCallback httpCallback, Map<String, String> headers) {

    }

    @ObjectiveCName("headMethodWithUrl:")
    Promise<HTTPResponse> headMethod(String url);

    @ObjectiveCName("postMethodWithUrl:body:callback:headers:")
    void postMethod(String url, String body, HTTPCallback httpCallback, Map<String, String> headers);

    @ObjectiveCName("putMethodWithUrl:withContents:")
    Promise<HTTPResponse> putMethod(String url, byte[] contents);

    @ObjectiveCName("uploadFileMethodWithUrl:imageUri:videoUri:callback:headers:")
    Promise<HTTPResponse> uploadFileMethod(String url, String imagePath, String videoPath,
                                           String orderId, Map<String, String> outerHeaders);
}
