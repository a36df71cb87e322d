/*
 * Carries a peer, the rid of a message and its new content as Bser fields 1, 2 and 3. As in
 * UpdateMessage, the content is stored as a byte array: parse decodes it with
 * ApiMessage.fromBytes, and serialize writes message.buildContainer(). Both peer and message must
 * be non-null to serialize.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiPeer;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A message's content was edited.
 */
public class UpdateMessageContentChanged extends Update {

    public static final int HEADER = 0x5d9;
    public static UpdateMessageContentChanged fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateMessageContentChanged(), data);
    }

    private ApiPeer peer;
    /**
     * rid is a primitive long, so this update always names exactly one message, unlike the rid
     * lists of the delete and archive updates.
     */
    private long rid;
    private ApiMessage message;

    public UpdateMessageContentChanged(ApiPeer peer, long rid, ApiMessage message) {
        this.peer = peer;
        this.rid = rid;
        this.message = message;
    }

    public UpdateMessageContentChanged() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    public ApiMessage getMessage() {
        return this.message;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.rid = values.getLong(2);
        // getBytes reads field 3 as raw bytes, which ApiMessage.fromBytes then turns into the
        // message. These two steps must match the buildContainer call in serialize.
        this.message = ApiMessage.fromBytes(values.getBytes(3));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null peer fails before any field is written; a null message fails after fields 1 and 2
        // have been written.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.rid);
        if (this.message == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.message.buildContainer());
    }

    @Override
    public String toString() {
        String res = "update MessageContentChanged{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += ", message=" + this.message;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
