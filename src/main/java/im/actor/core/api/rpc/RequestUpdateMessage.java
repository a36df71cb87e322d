/*
 * Encodes an edit as peer, rid and the new message body under tags 1 to 3. The body is packed as a
 * byte container, as in the send request. All three fields are required, and parse reads them back
 * in the same order.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Replaces the content of one's own message.
 */
public class RequestUpdateMessage extends Request<ResponseSeqDate> {

    public static final int HEADER = 0x5c2;
    public static RequestUpdateMessage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestUpdateMessage(), data);
    }

    private ApiOutPeer peer;
    /**
     * With peer, rid names the message whose content is replaced.
     */
    private long rid;
    /**
     * The full new content, not a diff; it replaces the old message as a whole.
     */
    private ApiMessage updatedMessage;

    public RequestUpdateMessage(ApiOutPeer peer, long rid, ApiMessage updatedMessage) {
        this.peer = peer;
        this.rid = rid;
        this.updatedMessage = updatedMessage;
    }

    public RequestUpdateMessage() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    public ApiMessage getUpdatedMessage() {
        return this.updatedMessage;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        this.rid = values.getLong(2);
        // Tag 3 holds the container bytes; ApiMessage.fromBytes rebuilds the message from them.
        this.updatedMessage = ApiMessage.fromBytes(values.getBytes(3));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.rid);
        // A null body throws IOException after tags 1 and 2 are written.
        if (this.updatedMessage == null) {
            throw new IOException();
        }
        // buildContainer packs the body so any message kind fits under the single bytes tag.
        writer.writeBytes(3, this.updatedMessage.buildContainer());
    }

    @Override
    public String toString() {
        String res = "rpc UpdateMessage{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += ", updatedMessage=" + this.updatedMessage;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
