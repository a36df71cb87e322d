package im.actor.runtime.actors.dispatch.queue;

import java.util.ArrayDeque;

/**
 * An item taken from one queue of a collection; that queue gives no other item until this result
 * is returned.
 */
public class QueueFetchResult<T> {
    final ArrayDeque<T> queue;
    private final T val;

    QueueFetchResult(ArrayDeque<T> queue, T val) {
        this.queue = queue;
        this.val = val;
    }

    public T getVal() {
        return val;
    }
}
