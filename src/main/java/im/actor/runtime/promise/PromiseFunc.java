package im.actor.runtime.promise;

/**
 * The producer of a promise: called once, when the promise is created, with the resolver that
 * completes it.
 */
public interface PromiseFunc<T> {
    void exec(PromiseResolver<T> resolver);
}
