// Stand-in for simple-android-bridge's DefaultJSInterface (not served here): a named object whose
// @NativeCall methods Bridge offers to the page's JavaScript under that name.
package de.andycandy.android.bridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DefaultJSInterface {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private final String name;

    public DefaultJSInterface(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /** Runs the block on a worker thread; it settles the promise, and a throw rejects it. */
    protected <T> Promise<T> doInBackground(Function1<? super Promise<T>, Unit> block) {
        Promise<T> promise = new Promise<>();
        BACKGROUND.execute(() -> {
            try {
                block.invoke(promise);
            } catch (Throwable t) {
                promise.reject(t);
            }
        });
        return promise;
    }
}
