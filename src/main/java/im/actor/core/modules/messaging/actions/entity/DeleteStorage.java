/*
 * Keeps pending Delete records keyed by Peer and converts them to and from Bser bytes. The map
 * returned by getPendingDeletions is the one serialize writes.
 */
package im.actor.core.modules.messaging.actions.entity;

import im.actor.core.entity.Peer;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteStorage extends BserObject {

    public static DeleteStorage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new DeleteStorage(), data);
    }

    private HashMap<Peer, Delete> pendingDeletions = new HashMap<>();

    @Override
    public void parse(BserValues values) throws IOException {
        pendingDeletions.clear();
        // One empty Delete is made for each entry in repeated field 1, and getRepeatedObj parses
        // into those objects.
        List<Delete> deletes = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            deletes.add(new Delete());
        }
        List<Delete> deletesList = values.getRepeatedObj(1, deletes);
        for (Delete delete: deletesList) {
            // A later entry for the same Peer replaces the earlier one.
            pendingDeletions.put(delete.getPeer(), delete);
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Entries are written in HashMap iteration order.
        writer.writeRepeatedObj(1, new ArrayList<>(pendingDeletions.values()));
    }

    public HashMap<Peer, Delete> getPendingDeletions() {
        return pendingDeletions;
    }

}
