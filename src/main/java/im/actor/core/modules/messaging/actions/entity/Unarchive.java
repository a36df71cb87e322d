/*
 * Bser form of one pending unarchive: field 1 holds the peer's unique id and field 2 the rids as
 * repeated longs. parse reads both back, making the peer with Peer.fromUniqueId.
 */
package im.actor.core.modules.messaging.actions.entity;

import im.actor.core.entity.Peer;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages of a peer taken out of the archive here whose change the server has not confirmed yet.
 */
public class Unarchive extends BserObject {

    private Peer peer;
    private List<Long> rids;

    public Unarchive(Peer peer, List<Long> rids) {
        this.peer = peer;
        this.rids = rids;
    }

    /**
     * Left empty for parse to fill.
     */
    Unarchive() {
    }

    public Peer getPeer() {
        return peer;
    }

    public List<Long> getRids() {
        return rids;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peer = Peer.fromUniqueId(values.getLong(1));
        // Copied into an ArrayList, since ActionsActor takes rids out of it with removeAll.
        rids = new ArrayList<>(values.getRepeatedLong(2));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, peer.getUniqueId());
        writer.writeRepeatedLong(2, rids);
    }
}
