/*
 * Encodes a pin as the conversation peer under tag 1 and the message rid under tag 2. fromBytes
 * rebuilds it through Bser.parse, and HEADER identifies it as the pin request.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Pins a message on top of the conversation for all its members.
 */
public class RequestPinMessage extends Request<ResponseSeq> {

    public static final int HEADER = 0x5cc;
    public static RequestPinMessage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestPinMessage(), data);
    }

    private ApiOutPeer peer;
    /**
     * The pinned message inside peer's conversation; it is always written, and zero is sent as is.
     */
    private long rid;

    public RequestPinMessage(ApiOutPeer peer, long rid) {
        this.peer = peer;
        this.rid = rid;
    }

    public RequestPinMessage() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        this.rid = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // peer is required; without it serialize throws IOException and writes nothing.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        // rid follows peer so the tags stay in ascending order, matching parse.
        writer.writeLong(2, this.rid);
    }

    @Override
    public String toString() {
        String res = "rpc PinMessage{";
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
