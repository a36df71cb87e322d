/*
 * Carries one search hit: random id, sender, date and message type are required fields 1, 2, 4 and
 * 5, while parent id, content type and content in fields 3, 6 and 7 are optional. The optional
 * ones are boxed or nullable and serialize skips them when null, so a missing field stays missing
 * after a round trip. Fields unknown to this class are kept from parse and written back after the
 * known ones, which serialize writes in field-number order.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A message found by a search. messageType is 1 for text, 3 for media and 4 for data;
 * contentType names the media or data kind, and content is the text to show.
 */
public class ApiSearchItem extends BserObject {

    private long randomId;
    private int senderId;
    /**
     * Boxed so that an absent field 3 can stay null instead of reading as 0.
     */
    private Long parentId;
    private long date;
    /**
     * A plain int: values other than those listed in the class comment are stored and written back
     * unchanged.
     */
    private int messageType;
    private String contentType;
    private String content;

    public ApiSearchItem(long randomId, int senderId, Long parentId, long date, int messageType, String contentType, String content) {
        this.randomId = randomId;
        this.senderId = senderId;
        this.parentId = parentId;
        this.date = date;
        this.messageType = messageType;
        this.contentType = contentType;
        this.content = content;
    }

    public ApiSearchItem() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.randomId = values.getLong(1);
        this.senderId = values.getInt(2);
        // Fields 3, 6 and 7 are read with the optional readers, matching serialize, which may
        // leave them out.
        this.parentId = values.optLong(3);
        this.date = values.getLong(4);
        this.messageType = values.getInt(5);
        this.contentType = values.optString(6);
        this.content = values.optString(7);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.randomId);
        writer.writeInt(2, this.senderId);
        // Null parentId, contentType or content are left out rather than written as 0 or an empty
        // string.
        if (this.parentId != null) {
            writer.writeLong(3, this.parentId);
        }
        writer.writeLong(4, this.date);
        writer.writeInt(5, this.messageType);
        if (this.contentType != null) {
            writer.writeString(6, this.contentType);
        }
        if (this.content != null) {
            writer.writeString(7, this.content);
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
        String res = "struct SearchItem{";
        res += "randomId=" + this.randomId;
        res += ", senderId=" + this.senderId;
        res += ", parentId=" + this.parentId;
        res += ", date=" + this.date;
        res += ", messageType=" + this.messageType;
        res += ", contentType=" + this.contentType;
        res += ", content=" + this.content;
        res += "}";
        return res;
    }

    /**
     * May be null when field 7 was absent.
     */
    public String getContent() {
        return this.content;
    }

    /**
     * May be null when field 6 was absent.
     */
    public String getContentType() {
        return this.contentType;
    }

    public long getDate() {
        return this.date;
    }

    public int getMessageType() {
        return this.messageType;
    }

    /**
     * May be null; unboxing into a long throws NullPointerException.
     */
    public Long getParentId() {
        return this.parentId;
    }

    public long getRandomId() {
        return this.randomId;
    }

    public int getSenderId() {
        return this.senderId;
    }
}
