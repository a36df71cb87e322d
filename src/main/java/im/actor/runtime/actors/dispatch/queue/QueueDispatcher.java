/*
 * Drains a QueueCollection on an immediate dispatcher, passing each fetched value to the handler.
 * onChanged, called by the collection and once from the constructor, schedules the checker
 * runnable. The checker handles up to ten items per pass and requeues itself while items keep
 * coming or a change arrived during the run. The isProcessing and isInvalidated flags, guarded by
 * LOCK, stop onChanged from dispatching a second checker while one is pending or running.
 */
package im.actor.runtime.actors.dispatch.queue;

import im.actor.runtime.actors.ThreadPriority;
import im.actor.runtime.function.Consumer;
import im.actor.runtime.threading.ImmediateDispatcher;

public class QueueDispatcher<T> implements QueueCollectionListener {

    private static final int MAX_ITEMS = 10;

    private Object LOCK = new Object();
    private boolean isProcessing;
    private boolean isInvalidated;
    private ImmediateDispatcher dispatcher;
    private QueueCollection<T> collection;
    private Consumer<T> handler;

    public QueueDispatcher(String dispatchName, ThreadPriority priority, QueueCollection<T> collection, Consumer<T> handler) {
        this.collection = collection;
        this.handler = handler;
        this.dispatcher = im.actor.runtime.Runtime.createImmediateDispatcher(dispatchName, priority);
        this.collection.addListener(this);
        // Schedules a first pass so items already in the collection are drained without waiting
        // for a change.
        onChanged();
    }

    private Runnable checker = new Runnable() {
        @Override
        public void run() {
            synchronized (LOCK) {
                isProcessing = true;
                isInvalidated = false;
            }
            boolean isAny = false;
            // If all ten fetches succeed, isAny stays true and the checker requeues itself for the
            // rest; a null fetch ends the pass with isAny false.
            for (int i = 0; i < MAX_ITEMS; i++) {
                QueueFetchResult<T> res = collection.fetch();
                if (res != null) {
                    isAny = true;
                    try {
                        handler.apply(res.getVal());
                    } finally {
                        // returnQueue runs even when the handler throws, so the fetched item's
                        // queue is always handed back to the collection.
                        collection.returnQueue(res);
                    }
                } else {
                    isAny = false;
                    break;
                }
            }
            synchronized (LOCK) {
                if (isAny || isInvalidated) {
                    dispatcher.dispatchNow(this);
                    // Left set so that an onChanged arriving before the rerun starts returns early
                    // instead of dispatching again.
                    isInvalidated = true;
                } else {
                    isInvalidated = false;
                }
                isProcessing = false;
            }
        }
    };

    @Override
    public void onChanged() {
        synchronized (LOCK) {
            if (isInvalidated) {
                return;
            }
            isInvalidated = true;
            if (!isProcessing) {
                dispatcher.dispatchNow(checker);
            }
        }
    }
}
