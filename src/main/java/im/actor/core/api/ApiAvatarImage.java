/*
 * Holds one avatar image's file location and byte size and converts them to and from bser, with
 * the location object in field 1 and the size in field 2. Unknown fields read by parse are kept
 * and written back after the two known fields.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiAvatarImage extends BserObject {

    private ApiFileLocation fileLocation;
    private int fileSize;

    public ApiAvatarImage(ApiFileLocation fileLocation, int fileSize) {
        this.fileLocation = fileLocation;
        this.fileSize = fileSize;
    }

    public ApiAvatarImage() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.fileLocation = values.getObj(1, new ApiFileLocation());
        // The size is a plain int, so a file of 2048 bytes is stored as 2048.
        this.fileSize = values.getInt(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A default-constructed instance has no location until parse runs, so serializing it fails
        // with an IOException rather than writing an image without a file. fileSize has no such
        // check and writes 0 when unset.
        if (this.fileLocation == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.fileLocation);
        // Known fields go out before the unmapped ones, and each uses the same tag it is read
        // from.
        writer.writeInt(2, this.fileSize);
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
        String res = "struct AvatarImage{";
        res += "fileLocation=" + this.fileLocation;
        res += ", fileSize=" + this.fileSize;
        res += "}";
        return res;
    }

    public ApiFileLocation getFileLocation() {
        return this.fileLocation;
    }

    public int getFileSize() {
        return this.fileSize;
    }
}
