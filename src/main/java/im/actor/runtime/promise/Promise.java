package im.actor.runtime.promise;

import im.actor.runtime.Runtime;
import im.actor.runtime.function.Consumer;
import im.actor.runtime.function.Function;

import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * A value that comes later. It completes once, with a result or an error; then, failure and
 * after callbacks run in the order they were added, on the thread that completes the promise
 * (on the main thread when they were added there, as the screens add theirs), or at once on the
 * caller's thread when the promise is already complete.
 */
public class Promise<T> {

    private final ArrayList<BiConsumer<T, Exception>> callbacks = new ArrayList<>();
    private boolean isFinished;
    private T result;
    private Exception exception;

    /**
     * Runs the producer at once. An exception that it throws fails the promise; once the promise
     * is complete, such an exception goes on to the caller.
     */
    public Promise(PromiseFunc<T> executor) {
        try {
            executor.exec(new PromiseResolver<>(this));
        } catch (Exception e) {
            if (!tryComplete(null, e)) {
                throw e;
            }
        }
    }

    private Promise() {
    }

    public static <T> Promise<T> success(T value) {
        Promise<T> res = new Promise<>();
        res.result(value);
        return res;
    }

    public static <T> Promise<T> failure(Exception e) {
        Promise<T> res = new Promise<>();
        res.error(e);
        return res;
    }

    public Promise<T> then(Consumer<T> then) {
        return after((r, e) -> {
            if (e == null) {
                then.apply(r);
            }
        });
    }

    public Promise<T> failure(Consumer<Exception> failure) {
        return after((r, e) -> {
            if (e != null) {
                failure.apply(e);
            }
        });
    }

    /**
     * Called with the result and a null error, or with a null result and the error.
     */
    public Promise<T> after(BiConsumer<T, Exception> after) {
        boolean run;
        boolean onMain = Runtime.isMainThread();
        synchronized (this) {
            run = isFinished;
            if (!run) {
                callbacks.add(!onMain ? after : (r, e) -> {
                    if (Runtime.isMainThread()) {
                        after.accept(r, e);
                    } else {
                        Runtime.postToMainThread(() -> after.accept(r, e));
                    }
                });
            }
        }
        if (run) {
            after.accept(result, exception);
        }
        return this;
    }

    /**
     * A promise of the function's value; it fails with this promise's error or with what the
     * function throws.
     */
    public <R> Promise<R> map(Function<T, R> map) {
        return new Promise<>(resolver -> after((r, e) -> {
            if (e != null) {
                resolver.error(e);
                return;
            }
            R mapped;
            try {
                mapped = map.apply(r);
            } catch (Exception ex) {
                resolver.error(ex);
                return;
            }
            resolver.result(mapped);
        }));
    }

    /**
     * Waits for the promise that the function starts and then passes on this promise's own
     * result. It fails with this promise's error, with what the function throws, or with the
     * error of the promise that it starts.
     */
    public <R> Promise<T> chain(Function<T, Promise<R>> chain) {
        return new Promise<>(resolver -> after((r, e) -> {
            if (e != null) {
                resolver.error(e);
                return;
            }
            Promise<R> next;
            try {
                next = chain.apply(r);
            } catch (Exception ex) {
                resolver.error(ex);
                return;
            }
            next.after((r2, e2) -> {
                if (e2 != null) {
                    resolver.error(e2);
                } else {
                    resolver.result(r);
                }
            });
        }));
    }

    public Promise<T> pipeTo(PromiseResolver<T> resolver) {
        return after((r, e) -> {
            if (e != null) {
                resolver.error(e);
            } else {
                resolver.result(r);
            }
        });
    }

    void result(T res) {
        if (!tryComplete(res, null)) {
            throw new RuntimeException("Promise already completed");
        }
    }

    void tryResult(T res) {
        tryComplete(res, null);
    }

    void error(Exception e) {
        if (!tryComplete(null, e)) {
            throw new RuntimeException("Promise already completed", e);
        }
    }

    void tryError(Exception e) {
        tryComplete(null, e);
    }

    private boolean tryComplete(T res, Exception e) {
        ArrayList<BiConsumer<T, Exception>> toRun;
        synchronized (this) {
            if (isFinished) {
                return false;
            }
            isFinished = true;
            result = res;
            exception = e;
            toRun = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (BiConsumer<T, Exception> callback : toRun) {
            callback.accept(res, e);
        }
        return true;
    }
}
