package im.actor.core.modules.notifications;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Pending notifications, oldest first, at most limit of them: what goes past the limit drops the
 * oldest.
 */
public class NotificationsQueue<T> extends ArrayList<T> {

    private final int limit;

    public NotificationsQueue(int limit) {
        this.limit = limit;
    }

    public NotificationsQueue<T> addAllChain(Collection<? extends T> items) {
        addAll(items);
        while (size() > limit) {
            remove(0);
        }
        return this;
    }
}
