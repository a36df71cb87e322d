package im.actor.runtime.actors.dispatch;

import im.actor.runtime.actors.dispatch.queue.QueueCollection;

import java.util.ArrayDeque;
import java.util.List;

/**
 * One actor's queue in the collection of its dispatcher.
 */
public class Mailbox {
    private final QueueCollection<Envelope> collection;
    private final ArrayDeque<Envelope> queue;

    public Mailbox(QueueCollection<Envelope> collection) {
        this.collection = collection;
        this.queue = collection.createQueue();
    }

    public void schedule(Envelope envelope) {
        collection.post(queue, envelope);
    }

    /**
     * Leaves the dispatcher and returns the envelopes that were still waiting.
     */
    public List<Envelope> dispose() {
        return collection.removeQueue(queue);
    }
}
