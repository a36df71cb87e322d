package im.actor.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.actor.runtime.promise.Promise;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Waits of the tests that run the messenger against the stand-in server.
 */
public final class Awaits {

    private Awaits() {
    }

    /**
     * Waits up to ten seconds for the condition, running the main looper meanwhile.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The promise's result; its error is thrown.
     */
    public static <T> T await(Promise<T> promise) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        promise.after((r, e) -> result.set(e != null ? e : r != null ? r : "done"));
        await(() -> result.get() != null);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        @SuppressWarnings("unchecked") T r = (T) result.get();
        return r;
    }

    /**
     * Runs the call off the main thread, as the database requires.
     */
    public static <T> T off(Callable<T> call) throws Exception {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS);
    }
}
