/*
 * Keeps pending Unarchive records keyed by Peer and converts them to and from Bser bytes.
 * getPendingUnarchives returns the live map that serialize writes.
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

public class UnarchiveStorage extends BserObject {

    public static UnarchiveStorage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UnarchiveStorage(), data);
    }

    private final HashMap<Peer, Unarchive> pendingUnarchives = new HashMap<>();

    @Override
    public void parse(BserValues values) throws IOException {
        pendingUnarchives.clear();
        // getRepeatedObj parses into supplied objects, so one empty Unarchive is made for each
        // entry in repeated field 1.
        List<Unarchive> unarchives = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            unarchives.add(new Unarchive());
        }
        List<Unarchive> unarchivesList = values.getRepeatedObj(1, unarchives);
        for (Unarchive unarchive: unarchivesList) {
            // A later entry for the same Peer replaces the earlier one.
            pendingUnarchives.put(unarchive.getPeer(), unarchive);
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Entries are written in HashMap iteration order, not in the order they were added.
        writer.writeRepeatedObj(1, new ArrayList<>(pendingUnarchives.values()));
    }

    public HashMap<Peer, Unarchive> getPendingUnarchives() {
        return pendingUnarchives;
    }

}
