/*
 * Gives write access to one Promise: each method passes its value or exception unchanged to the
 * wrapped promise, and getPromise returns that same instance.
 */
package im.actor.runtime.promise;

import com.google.j2objc.annotations.ObjectiveCName;

public class PromiseResolver<T> {
    private Promise<T> promise;

    /**
     * Package-private, so only code in this package can bind a resolver to a promise.
     */
    PromiseResolver(Promise<T> promise) {
        this.promise = promise;
    }

    @ObjectiveCName("result:")
    public void result(T res) {
        promise.result(res);
    }

    @ObjectiveCName("tryResult:")
    public void tryResult(T res) {
        promise.tryResult(res);
    }

    @ObjectiveCName("error:")
    public void error(Exception e) {
        promise.error(e);
    }

    @ObjectiveCName("tryError:")
    public void tryError(Exception e) {
        promise.tryError(e);
    }

    @ObjectiveCName("getPromise")
    public Promise<T> getPromise() {
        return promise;
    }
}
