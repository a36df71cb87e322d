/*
 * Accepts one value and returns nothing; Promise uses it for result and error callbacks.
 */
package im.actor.runtime.function;

public interface Consumer<T> {
    void apply(T t);
}
