/*
 * Encodes the read mark for one conversation as two tagged fields, peer under tag 1 and date under
 * tag 2. fromBytes rebuilds it through Bser.parse and parse, and HEADER identifies it.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The user has read the conversation up to the date.
 */
public class RequestMessageRead extends Request<ResponseSeq> {

    public static final int HEADER = 0x5c6;
    public static RequestMessageRead fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestMessageRead(), data);
    }

    private ApiOutPeer peer;
    /**
     * The date up to which the conversation counts as read; as a primitive long it is always
     * written, even when zero.
     */
    private long date;

    public RequestMessageRead(ApiOutPeer peer, long date) {
        this.peer = peer;
        this.date = date;
    }

    public RequestMessageRead() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public long getDate() {
        return this.date;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        this.date = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // peer is the only reference field and is required; a null one makes serialize throw
        // IOException instead of writing a record without tag 1.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.date);
    }

    @Override
    public String toString() {
        String res = "rpc MessageRead{";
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
