/*
 * Sends a peer object in field 1 and a list of long rids in field 2. Only the peer is checked for
 * null before writing. The rid list goes out as a repeated long field and comes back through
 * getRepeatedLong.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

/**
 * Deletes messages of the conversation by their random ids.
 */
public class RequestDeleteMessage extends Request<ResponseSeq> {

    public static final int HEADER = 0x5c3;
    public static RequestDeleteMessage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestDeleteMessage(), data);
    }

    private ApiOutPeer peer;
    /**
     * The constructor keeps the caller's list rather than a copy, so later changes to that list
     * show in serialize and getRids.
     */
    private List<Long> rids;

    public RequestDeleteMessage(ApiOutPeer peer, List<Long> rids) {
        this.peer = peer;
        this.rids = rids;
    }

    public RequestDeleteMessage() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public List<Long> getRids() {
        return this.rids;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        // The list from getRepeatedLong replaces any rids held before parse.
        this.rids = values.getRepeatedLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        // Written after the peer, so the fields go out as 1 then 2, matching the numbers parse
        // reads.
        writer.writeRepeatedLong(2, this.rids);
    }

    @Override
    public String toString() {
        String res = "rpc DeleteMessage{";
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
