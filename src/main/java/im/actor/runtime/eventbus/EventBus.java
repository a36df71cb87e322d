package im.actor.runtime.eventbus;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event, on the posting thread, to the subscribers of its type and to those
 * subscribed to every type.
 */
public class EventBus {

    private final CopyOnWriteArrayList<Map.Entry<BusSubscriber, String>> subscriptions = new CopyOnWriteArrayList<>();

    public void subscribe(BusSubscriber subscriber) {
        subscribe(subscriber, null);
    }

    public void subscribe(BusSubscriber subscriber, String type) {
        subscriptions.addIfAbsent(new SimpleEntry<>(subscriber, type));
    }

    public void unsubscribe(BusSubscriber subscriber) {
        subscriptions.removeIf(s -> s.getKey() == subscriber);
    }

    public void post(Event event) {
        for (Map.Entry<BusSubscriber, String> s : subscriptions) {
            if (s.getValue() == null || Objects.equals(s.getValue(), event.getType())) {
                s.getKey().onBusEvent(event);
            }
        }
    }
}
