/*
 * Told after every post to a queue, outside the collection's lock.
 */
package im.actor.runtime.actors.dispatch.queue;

public interface QueueCollectionListener {
    void onChanged();
}
