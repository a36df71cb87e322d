/*
 * Carries a new message with its peer, sender, date, rid, content and two optional parts, as Bser
 * fields 1 to 7. parse reads them in field order. The content in field 5 is not a nested object
 * but a byte array: parse decodes it with ApiMessage.fromBytes, and serialize mirrors this by
 * writing message.buildContainer(). Fields 6 and 7 are optional: parse leaves them null when
 * absent and serialize skips them when null, while peer and message must be present.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiPeer;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A new message of a conversation.
 */
public class UpdateMessage extends Update {

    public static final int HEADER = 0x5d8;
    public static UpdateMessage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateMessage(), data);
    }

    private ApiPeer peer;
    private int senderUid;
    private long date;
    private long rid;
    private ApiMessage message;
    /**
     * A boxed Long so that null can stand for an absent field 6.
     */
    private Long parentId;
    private ApiMapValue ext;

    public UpdateMessage(ApiPeer peer, int senderUid, long date, long rid, ApiMessage message, Long parentId, ApiMapValue ext) {
        this.peer = peer;
        this.senderUid = senderUid;
        this.date = date;
        this.rid = rid;
        this.message = message;
        this.parentId = parentId;
        this.ext = ext;
    }

    public UpdateMessage() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public int getSenderUid() {
        return this.senderUid;
    }

    public long getDate() {
        return this.date;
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
        this.peer = values.getObj(1, new ApiPeer());
        this.senderUid = values.getInt(2);
        this.date = values.getLong(3);
        this.rid = values.getLong(4);
        // Field 5 holds the content as its own encoded container. ApiMessage.fromBytes decodes
        // those bytes, instead of getObj filling a prepared object. This must stay in step with
        // the buildContainer call in serialize.
        this.message = ApiMessage.fromBytes(values.getBytes(5));
        // optLong yields null when field 6 is missing, and optObj likewise leaves ext null when
        // field 7 is missing.
        this.parentId = values.optLong(6);
        this.ext = values.optObj(7, new ApiMapValue());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // peer and message are both required. A null peer fails before anything is written, while
        // a null message fails only after fields 1 to 4 have gone to the writer.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeInt(2, this.senderUid);
        writer.writeLong(3, this.date);
        writer.writeLong(4, this.rid);
        if (this.message == null) {
            throw new IOException();
        }
        writer.writeBytes(5, this.message.buildContainer());
        // The optional fields are written only when set, so an update built with parentId and ext
        // both null parses back with both null.
        if (this.parentId != null) {
            writer.writeLong(6, this.parentId);
        }
        if (this.ext != null) {
            writer.writeObject(7, this.ext);
        }
    }

    @Override
    public String toString() {
        String res = "update Message{";
        res += "peer=" + this.peer;
        res += ", senderUid=" + this.senderUid;
        res += ", date=" + this.date;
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
