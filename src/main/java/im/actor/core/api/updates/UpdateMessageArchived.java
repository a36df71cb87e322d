/*
 * Carries a peer, a list of message rids and an archived flag as Bser fields 1, 2 and 3. parse
 * reads the peer into a fresh ApiPeer, the rids as a repeated long field and the flag as a
 * boolean. serialize writes the same fields in the same order and requires a non-null peer.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiPeer;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

/**
 * Messages of a conversation were moved to its archive (archived true) or out of it.
 */
public class UpdateMessageArchived extends Update {

    public static final int HEADER = 0x5de;
    public static UpdateMessageArchived fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateMessageArchived(), data);
    }

    private ApiPeer peer;
    private List<Long> rids;
    private boolean archived;

    public UpdateMessageArchived(ApiPeer peer, List<Long> rids, boolean archived) {
        this.peer = peer;
        this.rids = rids;
        this.archived = archived;
    }

    public UpdateMessageArchived() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public List<Long> getRids() {
        return this.rids;
    }

    public boolean isArchived() {
        return this.archived;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        // The rids travel as a repeated long field rather than a list of objects, so no blank
        // objects are prepared, unlike the list fields of the rpc responses.
        this.rids = values.getRepeatedLong(2);
        this.archived = values.getBool(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeRepeatedLong(2, this.rids);
        // archived is a primitive and is always written, false included.
        writer.writeBool(3, this.archived);
    }

    @Override
    public String toString() {
        String res = "update MessageArchived{";
        res += "peer=" + this.peer;
        res += ", rids=" + this.rids;
        res += ", archived=" + this.archived;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
