/*
 * Carries a peer and an optional message rid as Bser fields 1 and 2. parse reads the rid with
 * optLong, leaving it null when field 2 is absent. serialize writes field 2 only when the rid is
 * set, so an absent field and a null rid map onto each other in both directions.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiPeer;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The pinned message of a conversation changed (rid null: none is pinned).
 */
public class UpdateMessagePinned extends Update {

    public static final int HEADER = 0x5dd;
    public static UpdateMessagePinned fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateMessagePinned(), data);
    }

    private ApiPeer peer;
    /**
     * A boxed Long, not long, so that null can be stored and sent as a missing field.
     */
    private Long rid;

    public UpdateMessagePinned(ApiPeer peer, Long rid) {
        this.peer = peer;
        this.rid = rid;
    }

    public UpdateMessagePinned() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public Long getRid() {
        return this.rid;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.rid = values.optLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        // Skipping field 2 for a null rid is what lets optLong read it back as null; writing a
        // placeholder number instead would parse as a real rid.
        if (this.rid != null) {
            writer.writeLong(2, this.rid);
        }
    }

    @Override
    public String toString() {
        String res = "update MessagePinned{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
