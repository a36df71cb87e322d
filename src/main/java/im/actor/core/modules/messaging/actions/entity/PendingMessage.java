/*
 * Queued outgoing message kept as a Bser object: the peer, random id, content, and optional quote,
 * parent id, extension map, public flag, one-way flag and receiver user id, plus an error flag and
 * a date. Required fields are always written. Optional fields are written only when non-null and
 * read back with opt* calls, so an absent field comes back as null.
 */
package im.actor.core.modules.messaging.actions.entity;

import im.actor.core.api.ApiMapValue;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.AbsContent;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class PendingMessage extends BserObject {

    public static PendingMessage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new PendingMessage(), data);
    }

    private Peer peer;
    private long rid;
    /**
     * No constructor sets this. It is false unless parse reads true from field 4.
     */
    private boolean isError;
    private AbsContent content;
    private MessageQuote quote;
    private Long parentId;
    private ApiMapValue ext;
    /**
     * A nullable Boolean has three states: true, false, or not set. Null is kept through a save
     * and load because field 8 is then left out.
     */
    private Boolean forcePublic;
    private Boolean isOneWay;
    private Integer receiverUserId;
    private long date;

    public PendingMessage(Peer peer, long rid, AbsContent content, MessageQuote quote, Long parentId, ApiMapValue ext, Boolean forcePublic, Boolean isOneWay, Integer receiverUserId, long date) {
        this.peer = peer;
        this.rid = rid;
        this.content = content;
        this.quote = quote;
        this.parentId = parentId;
        this.ext = ext;
        this.forcePublic = forcePublic;
        this.isOneWay = isOneWay;
        this.receiverUserId = receiverUserId;
        this.date = date;
    }

    public PendingMessage(Peer peer, long rid, AbsContent content, MessageQuote quote, Long parentId, ApiMapValue ext, long date) {
        // The forcePublic, isOneWay and receiverUserId fields stay null and are omitted when
        // serialized.
        this(peer, rid, content, quote, parentId, ext, null, null, null, date);
    }

    /**
     * Used only by fromBytes, which fills the object through parse.
     */
    private PendingMessage() {
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The Peer is rebuilt from the unique id that serialize writes to field 1.
        peer = Peer.fromUniqueId(values.getLong(1));
        rid = values.getLong(2);
        content = AbsContent.parse(values.getBytes(3));
        // Defaults to false when field 4 is missing.
        isError = values.getBool(4, false);
        // Field 5 is read only when present, so a message without a quote keeps a null quote.
        if (values.optBytes(5) != null) {
            quote = MessageQuote.fromBytes(values.getBytes(5));
        }
        parentId = values.optLong(6);
        if (values.optBytes(7) != null) {
            // The extension map is parsed into a new ApiMapValue only when field 7 exists.
            ext = values.optObj(7, new ApiMapValue());
        }
        forcePublic = values.optBool(8);
        isOneWay = values.optBool(9);
        receiverUserId = values.optInt(10);
        // Field 11 is read as a required value, unlike fields 5 to 10.
        date = values.getLong(11);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // peer and content must be non-null here, since both are read unconditionally.
        writer.writeLong(1, peer.getUniqueId());
        writer.writeLong(2, rid);
        writer.writeBytes(3, AbsContent.serialize(content));
        writer.writeBool(4, isError);
        if (quote != null) {
            writer.writeObject(5, quote);
        }
        if (parentId != null) {
            writer.writeLong(6, parentId);
        }
        if (ext != null) {
            writer.writeObject(7, ext);
        }
        if (forcePublic != null) {
            writer.writeBool(8, forcePublic);
        }
        if (isOneWay != null) {
            writer.writeBool(9, isOneWay);
        }
        if (receiverUserId != null) {
            writer.writeInt(10, receiverUserId);
        }
        writer.writeLong(11, date);
    }

    public Peer getPeer() {
        return peer;
    }

    public long getRid() {
        return rid;
    }

    public AbsContent getContent() {
        return content;
    }

    public boolean isError() {
        return isError;
    }

    public MessageQuote getQuote() {
        return quote;
    }

    public Long getParentId() {
        return parentId;
    }

    public ApiMapValue getExt() {
        return ext;
    }

    public Boolean getForcePublic() {
        return forcePublic;
    }

    public Boolean isOneWay() {
        return isOneWay;
    }

    public Integer getReceiverUserId() {
        return receiverUserId;
    }

    public long getDate() {
        return date;
    }
}
