/*
 * Stores a bounded queue of PendingNotification entries as one repeated field under tag 1.
 * fromBytes creates an instance with the given limit and lets parse replace the queue with the
 * decoded entries. serialize writes the queue back under the same tag.
 */
package im.actor.core.modules.notifications.entity;

import im.actor.core.modules.notifications.NotificationsQueue;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;

public class PendingStorage extends BserObject {

    /**
     * The limit is not kept in the bytes, so callers must pass it on every load.
     */
    public static PendingStorage fromBytes(byte[] data, int limit) throws IOException {
        return Bser.parse(new PendingStorage(limit), data);
    }

    private int limit;
    private NotificationsQueue<PendingNotification> notifications;

    public PendingStorage(int limit) {
        this.limit = limit;
        notifications = new NotificationsQueue<>(this.limit);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        int count = values.getRepeatedCount(1);
        // With no stored entries, the empty queue built by the constructor is kept.
        if (count > 0) {
            // Supplies one empty PendingNotification per stored entry for getRepeatedObj to fill.
            ArrayList<PendingNotification> pendings = new ArrayList<PendingNotification>();
            for (int i = 0; i < count; i++) {
                pendings.add(new PendingNotification());
            }
            notifications = new NotificationsQueue<PendingNotification>(limit)
                    .addAllChain(values.getRepeatedObj(1, pendings));
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, notifications);
    }

    public NotificationsQueue<PendingNotification> getNotifications() {
        return notifications;
    }
}
