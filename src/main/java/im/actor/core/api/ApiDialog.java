/*
 * Holds one chat-list entry and converts it to and from Bser fields 1 to 7, with the peer nested
 * as an object and the last message nested as container bytes. parse reads every mapped field and
 * keeps any further fields as unmapped objects. serialize writes those unmapped objects back after
 * its own fields, so a dialog that is read and written again keeps data this class does not model.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A conversation of the user's chat list: its peer, unread count and last message.
 */
public class ApiDialog extends BserObject {

    /**
     * Required on write: if it is null, serialize throws IOException before anything is written.
     */
    private ApiPeer peer;
    private int unreadCount;
    private long sortDate;
    private int senderUid;
    private long rid;
    private long date;
    /**
     * Sent as the bytes of the message's container rather than as a plain nested object, so the
     * concrete message kind travels with it.
     */
    private ApiMessage message;

    public ApiDialog(ApiPeer peer, int unreadCount, long sortDate, int senderUid, long rid, long date, ApiMessage message) {
        this.peer = peer;
        this.unreadCount = unreadCount;
        this.sortDate = sortDate;
        this.senderUid = senderUid;
        this.rid = rid;
        this.date = date;
        this.message = message;
    }

    public ApiDialog() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public long getSortDate() {
        return this.sortDate;
    }

    public int getSenderUid() {
        return this.senderUid;
    }

    public long getRid() {
        return this.rid;
    }

    public long getDate() {
        return this.date;
    }

    public ApiMessage getMessage() {
        return this.message;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.unreadCount = values.getInt(2);
        this.sortDate = values.getLong(3);
        this.senderUid = values.getInt(4);
        this.rid = values.getLong(5);
        this.date = values.getLong(6);
        // Field 7 holds a container, so decoding goes through ApiMessage.fromBytes instead of
        // getObj with a fresh instance, because the concrete class is only known from the bytes.
        this.message = ApiMessage.fromBytes(values.getBytes(7));
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeInt(2, this.unreadCount);
        writer.writeLong(3, this.sortDate);
        writer.writeInt(4, this.senderUid);
        writer.writeLong(5, this.rid);
        writer.writeLong(6, this.date);
        // This check runs only after fields 1 to 6 are already written, so a null message throws
        // with the writer partly filled.
        if (this.message == null) {
            throw new IOException();
        }
        writer.writeBytes(7, this.message.buildContainer());
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Entries are replayed in SparseArray index order, each under its own field number,
            // after all mapped fields.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct Dialog{";
        res += "peer=" + this.peer;
        res += ", unreadCount=" + this.unreadCount;
        res += ", sortDate=" + this.sortDate;
        res += ", senderUid=" + this.senderUid;
        res += ", rid=" + this.rid;
        res += ", date=" + this.date;
        res += ", message=" + this.message;
        res += "}";
        return res;
    }
}
