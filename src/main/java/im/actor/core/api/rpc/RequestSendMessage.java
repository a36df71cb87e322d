/*
 * Encodes an outgoing message as up to five tagged fields. peer, rid and message are always
 * present, and parentId and ext are sent only when set. The message body is nested as a byte
 * container, not as an object. fromBytes reverses this through Bser.parse and parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Sends a message with the client's random id; the answer carries the date the server gave it.
 */
public class RequestSendMessage extends Request<ResponseSeqDate> {

    public static final int HEADER = 0x5c0;
    public static RequestSendMessage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestSendMessage(), data);
    }

    private ApiOutPeer peer;
    /**
     * rid is sent alongside peer and identifies this message in later requests such as update, pin
     * or reaction, which all carry a peer and rid pair.
     */
    private long rid;
    private ApiMessage message;
    /**
     * A boxed Long: null means no parent and leaves tag 4 out of the encoding.
     */
    private Long parentId;
    /**
     * Optional extra map under tag 5; null omits it.
     */
    private ApiMapValue ext;

    public RequestSendMessage(ApiOutPeer peer, long rid, ApiMessage message, Long parentId, ApiMapValue ext) {
        this.peer = peer;
        this.rid = rid;
        this.message = message;
        this.parentId = parentId;
        this.ext = ext;
    }

    public RequestSendMessage() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    public ApiMessage getMessage() {
        return this.message;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public ApiMapValue getExt() {
        return this.ext;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        this.rid = values.getLong(2);
        // The message travels as a byte container under tag 3; ApiMessage.fromBytes turns those
        // bytes back into an ApiMessage, the inverse of buildContainer in serialize.
        this.message = ApiMessage.fromBytes(values.getBytes(3));
        this.parentId = values.optLong(4);
        // optObj leaves ext null when tag 5 is absent.
        this.ext = values.optObj(5, new ApiMapValue());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.rid);
        // A null message throws IOException after peer and rid are already written.
        if (this.message == null) {
            throw new IOException();
        }
        // buildContainer wraps the message in bytes, so any kind of ApiMessage fits under one
        // bytes tag.
        writer.writeBytes(3, this.message.buildContainer());
        if (this.parentId != null) {
            writer.writeLong(4, this.parentId);
        }
        // Only a non-null ext is written, so a plain message carries tags 1 to 3, plus 4 when it
        // has a parent.
        if (this.ext != null) {
            writer.writeObject(5, this.ext);
        }
    }

    @Override
    public String toString() {
        String res = "rpc SendMessage{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += ", message=" + this.message;
        res += ", parentId=" + this.parentId;
        res += ", ext=" + this.ext;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
