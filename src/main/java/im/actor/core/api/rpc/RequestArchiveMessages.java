/*
 * RPC request with header 0x5d1 that carries a peer, a list of long rids and an archived flag as
 * Bser fields 1 to 3; its response type is ResponseSeq. fromBytes decodes one through parse, and
 * serialize writes the same three fields.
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
 * Moves messages of the conversation to its archive (archived true) or out of it.
 */
public class RequestArchiveMessages extends Request<ResponseSeq> {

    /**
     * HEADER is the value getHeaderKey returns, the key this request is sent under.
     */
    public static final int HEADER = 0x5d1;
    public static RequestArchiveMessages fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestArchiveMessages(), data);
    }

    private ApiOutPeer peer;
    private List<Long> rids;
    private boolean archived;

    public RequestArchiveMessages(ApiOutPeer peer, List<Long> rids, boolean archived) {
        this.peer = peer;
        this.rids = rids;
        this.archived = archived;
    }

    public RequestArchiveMessages() {

    }

    public ApiOutPeer getPeer() {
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
        // parse reads only fields 1 to 3 and stores nothing else; the peer is decoded into a new
        // ApiOutPeer.
        this.peer = values.getObj(1, new ApiOutPeer());
        this.rids = values.getRepeatedLong(2);
        this.archived = values.getBool(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // peer is the only field checked for null: rids goes straight to writeRepeatedLong, and
        // archived is a primitive.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeRepeatedLong(2, this.rids);
        writer.writeBool(3, this.archived);
    }

    @Override
    public String toString() {
        String res = "rpc ArchiveMessages{";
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
