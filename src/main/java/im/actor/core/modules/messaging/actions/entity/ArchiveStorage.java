/*
 * Keeps pending Archive records keyed by Peer and converts them to and from Bser bytes. Callers
 * change the live map from getPendingArchives, and serialize writes whatever it holds at that
 * moment.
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

public class ArchiveStorage extends BserObject {

    public static ArchiveStorage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ArchiveStorage(), data);
    }

    private final HashMap<Peer, Archive> pendingArchives = new HashMap<>();

    @Override
    public void parse(BserValues values) throws IOException {
        pendingArchives.clear();
        // getRepeatedObj parses into objects the caller supplies, so one empty Archive is made for
        // each entry in repeated field 1.
        List<Archive> archives = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            archives.add(new Archive());
        }
        List<Archive> archivesList = values.getRepeatedObj(1, archives);
        for (Archive archive: archivesList) {
            // When two entries share a Peer, the later one replaces the earlier.
            pendingArchives.put(archive.getPeer(), archive);
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Entries are written in HashMap iteration order, not in the order they were added.
        writer.writeRepeatedObj(1, new ArrayList<>(pendingArchives.values()));
    }

    public HashMap<Peer, Archive> getPendingArchives() {
        return pendingArchives;
    }

}
