/*
 * Carries a file message in Bser fields 1 to 8. These are the file id, access hash and size, then
 * name and mime type as required strings, then an optional thumbnail, kind extension and caption.
 * The extension travels as container bytes so that ApiDocumentEx.fromBytes can pick photo, video
 * or voice from its header. getHeader gives this message's kind number in ApiMessage's container,
 * and unknown fields are kept as unmapped objects and written back last.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A file sent as a message. ext tells a photo, video or voice from a plain document.
 */
public class ApiDocumentMessage extends ApiMessage {

    private long fileId;
    private long accessHash;
    private int fileSize;
    private String name;
    private String mimeType;
    private ApiFastThumb thumb;
    private ApiDocumentEx ext;
    private ApiTextMessage caption;

    public ApiDocumentMessage(long fileId, long accessHash, int fileSize, String name, String mimeType, ApiFastThumb thumb, ApiDocumentEx ext, ApiTextMessage caption) {
        this.fileId = fileId;
        this.accessHash = accessHash;
        this.fileSize = fileSize;
        this.name = name;
        this.mimeType = mimeType;
        this.thumb = thumb;
        this.ext = ext;
        this.caption = caption;
    }

    public ApiDocumentMessage() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.fileId = values.getLong(1);
        this.accessHash = values.getLong(2);
        this.fileSize = values.getInt(3);
        this.name = values.getString(4);
        this.mimeType = values.getString(5);
        this.thumb = values.optObj(6, new ApiFastThumb());
        // optBytes first tests whether field 7 is present, and getBytes then fetches it again. A
        // header other than 1, 2 or 3 makes fromBytes return null, which leaves ext null just as
        // when the field is absent.
        if (values.optBytes(7) != null) {
            this.ext = ApiDocumentEx.fromBytes(values.getBytes(7));
        }
        this.caption = values.optObj(8, new ApiTextMessage());
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.fileId);
        writer.writeLong(2, this.accessHash);
        writer.writeInt(3, this.fileSize);
        // Name and mimeType are required, and a null in either throws IOException. Because fields
        // 1 to 3 come first, the writer is already partly filled when that happens.
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(4, this.name);
        if (this.mimeType == null) {
            throw new IOException();
        }
        writer.writeString(5, this.mimeType);
        // Optional parts are written only when set, so a null leaves that field number out of the
        // output entirely.
        if (this.thumb != null) {
            writer.writeObject(6, this.thumb);
        }
        if (this.ext != null) {
            writer.writeBytes(7, this.ext.buildContainer());
        }
        if (this.caption != null) {
            writer.writeObject(8, this.caption);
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
        // accessHash is left out of this string, while the other fields are shown.
        String res = "struct DocumentMessage{";
        res += "fileId=" + this.fileId;
        res += ", fileSize=" + this.fileSize;
        res += ", name=" + this.name;
        res += ", mimeType=" + this.mimeType;
        res += ", thumb=" + this.thumb;
        res += ", ext=" + this.ext;
        res += ", caption=" + this.caption;
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public ApiTextMessage getCaption() {
        return this.caption;
    }

    public ApiDocumentEx getExt() {
        return this.ext;
    }

    public long getFileId() {
        return this.fileId;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    @Override
    public int getHeader() {
        // This is the kind number inside ApiMessage's container. It is unrelated to
        // ApiDocumentExVoice, which also returns 3 but in ApiDocumentEx's numbering.
        return 3;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public ApiFastThumb getThumb() {
        return this.thumb;
    }
}
