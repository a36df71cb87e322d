/*
 * Carries a peer and a list of message rids as Bser fields 1 and 2, the same layout as
 * UpdateMessageArchived without the flag. parse reads the peer into a fresh ApiPeer and the rids
 * as a repeated long. serialize writes both back in order after checking that the peer is set.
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
 * Messages of a conversation were deleted.
 */
public class UpdateMessageDelete extends Update {

    public static final int HEADER = 0x5da;
    public static UpdateMessageDelete fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateMessageDelete(), data);
    }

    private ApiPeer peer;
    private List<Long> rids;

    public UpdateMessageDelete(ApiPeer peer, List<Long> rids) {
        this.peer = peer;
        this.rids = rids;
    }

    public UpdateMessageDelete() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public List<Long> getRids() {
        return this.rids;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        // One update can name any number of rids. With rids 11 and 12 listed, both messages belong
        // to the single peer read above.
        this.rids = values.getRepeatedLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The peer is required: a null peer stops serialize with IOException before the rids are
        // written.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeRepeatedLong(2, this.rids);
    }

    @Override
    public String toString() {
        String res = "update MessageDelete{";
        res += "peer=" + this.peer;
        res += ", rids=" + this.rids;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
