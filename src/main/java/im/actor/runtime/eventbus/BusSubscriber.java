/*
 * Receives events from an EventBus it has subscribed to.
 */
package im.actor.runtime.eventbus;

public interface BusSubscriber {
    void onBusEvent(Event event);
}
