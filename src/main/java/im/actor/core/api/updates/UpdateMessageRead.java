/*
 * Carries a peer and a long date as Bser fields 1 and 2. parse reads the peer into a fresh ApiPeer
 * and the date with the required getLong. serialize writes them in the same order after checking
 * that the peer is set.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiPeer;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The other side has read the conversation up to the date.
 */
public class UpdateMessageRead extends Update {

    public static final int HEADER = 0x5db;
    public static UpdateMessageRead fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateMessageRead(), data);
    }

    private ApiPeer peer;
    /**
     * The read position is given by the date alone, with no rid field.
     */
    private long date;

    public UpdateMessageRead(ApiPeer peer, long date) {
        this.peer = peer;
        this.date = date;
    }

    public UpdateMessageRead() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public long getDate() {
        return this.date;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.date = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Only the peer is checked, because date is a primitive and is always written, zero
        // included.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.date);
    }

    @Override
    public String toString() {
        String res = "update MessageRead{";
        res += "peer=" + this.peer;
        res += ", date=" + this.date;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
