/*
 * Sticker message body with four Bser fields: sticker id, collection id, the nested
 * ApiFileLocation of the image, and the file size. parse and serialize use the same numbers 1 to
 * 4, and unknown fields are carried through as unmapped objects.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A sticker of one of the server's sticker packs: its id, its pack's id and its image file.
 */
public class ApiStickerMessage extends ApiMessage {

    private int stickerId;
    private int collectionId;
    private ApiFileLocation fileLocation;
    private int fileSize;

    public ApiStickerMessage(int stickerId, int collectionId, ApiFileLocation fileLocation, int fileSize) {
        this.stickerId = stickerId;
        this.collectionId = collectionId;
        this.fileLocation = fileLocation;
        this.fileSize = fileSize;
    }

    public ApiStickerMessage() {

    }

    public int getStickerId() {
        return this.stickerId;
    }

    public int getCollectionId() {
        return this.collectionId;
    }

    public ApiFileLocation getFileLocation() {
        return this.fileLocation;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.stickerId = values.getInt(1);
        this.collectionId = values.getInt(2);
        // The file location is decoded as a nested object into a fresh ApiFileLocation instance.
        this.fileLocation = values.getObj(3, new ApiFileLocation());
        this.fileSize = values.getInt(4);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.stickerId);
        writer.writeInt(2, this.collectionId);
        // fileLocation is the only field that can be null, and a null value stops serialization
        // with an IOException. The int fields are always written, zero included.
        if (this.fileLocation == null) {
            throw new IOException();
        }
        writer.writeObject(3, this.fileLocation);
        writer.writeInt(4, this.fileSize);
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
        String res = "struct StickerMessage{";
        res += "stickerId=" + this.stickerId;
        res += ", collectionId=" + this.collectionId;
        res += ", fileLocation=" + this.fileLocation;
        res += ", fileSize=" + this.fileSize;
        res += "}";
        return res;
    }

    @Override
    public int getHeader() {
        return 4;
    }
}
