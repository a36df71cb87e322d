package im.actor.core.modules.organ.storage;

import im.actor.core.entity.Peer;
import im.actor.core.modules.common.storage.EntityStorage;

/**
 * The organ keeps no records of its own: its settings are the group's ext values, and its letters
 * are those of its networks' mailboxes (SQLiteMailbox).
 */
public class SQLiteOrgan extends EntityStorage {

    public SQLiteOrgan(Peer peer) {
        super(peer);
    }
}
