/*
 * Bundles one history message: its chat as a nested ApiPeer in field 1, sender, date and random id
 * in fields 2 to 4, and the content in field 5. The content is stored as a container because its
 * kind varies, so it goes out through ApiMessage.buildContainer and comes back through
 * ApiMessage.fromBytes. parentId and ext are optional and written only when set. Peer and message
 * are required on write, and fields unknown to this class are kept from parse and written back
 * after the known ones.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A message of the history, with the peer (chat) it belongs to.
 */
public class ApiMessageContainer extends BserObject {

    private ApiPeer peer;
    private int senderUid;
    private long date;
    private long randomId;
    private ApiMessage message;
    /**
     * Boxed so that a missing field 6 can stay null rather than reading as 0.
     */
    private Long parentId;
    private ApiMapValue ext;

    public ApiMessageContainer(ApiPeer peer, int senderUid, long date, long randomId, ApiMessage message, Long parentId, ApiMapValue ext) {
        this.peer = peer;
        this.senderUid = senderUid;
        this.date = date;
        this.randomId = randomId;
        this.message = message;
        this.parentId = parentId;
        this.ext = ext;
    }

    public ApiMessageContainer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.senderUid = values.getInt(2);
        this.date = values.getLong(3);
        this.randomId = values.getLong(4);
        // Fails with IOException if the content's header is not one ApiMessage.fromBytes knows, so
        // one unknown kind makes the whole container unreadable.
        this.message = ApiMessage.fromBytes(values.getBytes(5));
        this.parentId = values.optLong(6);
        this.ext = values.optObj(7, new ApiMapValue());
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null peer or message fails with IOException; fields 1 to 4 are already written when
        // the message is checked.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeInt(2, this.senderUid);
        writer.writeLong(3, this.date);
        writer.writeLong(4, this.randomId);
        if (this.message == null) {
            throw new IOException();
        }
        // Container bytes rather than a nested object, so the reader can pick the message class.
        writer.writeBytes(5, this.message.buildContainer());
        if (this.parentId != null) {
            writer.writeLong(6, this.parentId);
        }
        // Written as a plain nested object, not a container: its type is always ApiMapValue, so no
        // header is needed to read it back.
        if (this.ext != null) {
            writer.writeObject(7, this.ext);
        }
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct MessageContainer{";
        res += "peer=" + this.peer;
        res += ", senderUid=" + this.senderUid;
        res += ", date=" + this.date;
        res += ", randomId=" + this.randomId;
        res += ", message=" + this.message;
        res += ", parentId=" + this.parentId;
        res += ", ext=" + this.ext;
        res += "}";
        return res;
    }

    public long getDate() {
        return this.date;
    }

    public ApiMapValue getExt() {
        return this.ext;
    }

    public ApiMessage getMessage() {
        return this.message;
    }

    /**
     * May be null when field 6 was absent; unboxing into a long then throws NullPointerException.
     */
    public Long getParentId() {
        return this.parentId;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public long getRandomId() {
        return this.randomId;
    }

    public int getSenderUid() {
        return this.senderUid;
    }
}
