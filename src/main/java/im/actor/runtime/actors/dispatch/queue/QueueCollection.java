package im.actor.runtime.actors.dispatch.queue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Several FIFO queues drained together. A fetched item keeps its queue busy until it is returned,
 * so the items of one queue are handled one at a time and in order; the queues take turns.
 */
public class QueueCollection<T> {

    private final ArrayList<ArrayDeque<T>> queues = new ArrayList<>();
    private final HashSet<ArrayDeque<T>> busy = new HashSet<>();
    private final CopyOnWriteArrayList<QueueCollectionListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized ArrayDeque<T> createQueue() {
        ArrayDeque<T> queue = new ArrayDeque<>();
        queues.add(queue);
        return queue;
    }

    /**
     * Takes the queue out of the collection and returns the items that it still held.
     */
    public synchronized List<T> removeQueue(ArrayDeque<T> queue) {
        queues.remove(queue);
        busy.remove(queue);
        ArrayList<T> rest = new ArrayList<>(queue);
        queue.clear();
        return rest;
    }

    public void post(ArrayDeque<T> queue, T item) {
        synchronized (this) {
            queue.add(item);
        }
        for (QueueCollectionListener listener : listeners) {
            listener.onChanged();
        }
    }

    public synchronized QueueFetchResult<T> fetch() {
        for (int i = 0; i < queues.size(); i++) {
            ArrayDeque<T> queue = queues.get(i);
            if (!queue.isEmpty() && busy.add(queue)) {
                queues.add(queues.remove(i));
                return new QueueFetchResult<>(queue, queue.poll());
            }
        }
        return null;
    }

    public synchronized void returnQueue(QueueFetchResult<T> res) {
        busy.remove(res.queue);
    }

    public void addListener(QueueCollectionListener listener) {
        listeners.add(listener);
    }
}
