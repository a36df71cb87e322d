/*
 * Identifies a chat partner by type and numeric id, and converts it to and from two forms. One is
 * a packed long unique id that other entities use as a key; the other is a Bser record with field
 * 1 for the type flag and field 2 for the id. equals and hashCode follow the type and id, so peers
 * built in either way compare equal.
 */
package im.actor.core.entity;

import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A chat partner: a user or a group. The unique id packs the type in the high 32 bits (0 for a
 * user, 1 for a group) and the id in the low 32 bits, so a user's unique id is its id.
 */
public class Peer extends BserObject {

    public static Peer fromBytes(byte[] data) throws IOException {
        return Bser.parse(new Peer(), data);
    }

    public static Peer fromUniqueId(long uid) {
        // The mask keeps the low 32 bits, and the cast restores negative ids, so 0xFFFFFFFF
        // becomes user -1. A high half of 1 gives a group and any other value gives a user, so
        // 0x100000005 becomes group 5.
        int id = (int) (uid & 0xFFFFFFFFL);
        return (uid >>> 32) == 1 ? group(id) : user(id);
    }

    public static Peer user(int uid) {
        return new Peer(PeerType.PRIVATE, uid);
    }

    public static Peer group(int gid) {
        return new Peer(PeerType.GROUP, gid);
    }

    private PeerType peerType;
    private int peerId;

    public Peer(PeerType peerType, int peerId) {
        this.peerType = peerType;
        this.peerId = peerId;
    }

    private Peer() {
    }

    public long getUniqueId() {
        // Masking peerId stops a negative id from sign-extending into the type half. Group 5 gives
        // 0x100000005 and user -1 gives 0xFFFFFFFF.
        return ((peerType == PeerType.GROUP ? 1L : 0L) << 32) | (peerId & 0xFFFFFFFFL);
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public int getPeerId() {
        return peerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Peer peer = (Peer) o;
        return peerId == peer.peerId && peerType == peer.peerType;
    }

    @Override
    public int hashCode() {
        // Hashes the unique id, which differs for each pair of type and id, so the hash agrees
        // with equals.
        return Long.hashCode(getUniqueId());
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Any type flag other than 1 reads as a private peer.
        peerType = values.getInt(1) == 1 ? PeerType.GROUP : PeerType.PRIVATE;
        peerId = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, peerType == PeerType.GROUP ? 1 : 0);
        writer.writeInt(2, peerId);
    }

    @Override
    public String toString() {
        return peerType + ":" + peerId;
    }
}
