/*
 * Maps one value to another; Promise's map and chain apply it.
 */
package im.actor.runtime.function;

public interface Function<T, R> {
    R apply(T t);
}
