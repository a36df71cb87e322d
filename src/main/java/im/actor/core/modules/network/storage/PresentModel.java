/*
 * One row per presence message, keyed by the network's peer id and the message's random id.
 * end_date is null while the presence goes on.
 */
package im.actor.core.modules.network.storage;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A stored presence: one row per message of the network (peer_id, random_id).
 */
@Entity(tableName = "present", primaryKeys = {"peer_id", "random_id"})
public class PresentModel {

    // peer_id and random_id together form the primary key.
    public int peer_id;
    public long random_id;
    public int sender_user_id;
    public long date;
    // Boxed so the column can hold null, which marks a presence that has not ended.
    public Long end_date;

    // The parameter names match the fields, which lets Room build rows through this constructor.
    public PresentModel(int peer_id, long random_id, int sender_user_id, long date, Long end_date) {
        this.peer_id = peer_id;
        this.random_id = random_id;
        this.sender_user_id = sender_user_id;
        this.date = date;
        this.end_date = end_date;
    }
}
