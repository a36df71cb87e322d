/*
 * Holds two required longs, the file id in Bser field 1 and the access hash in field 2, parsed and
 * serialized in that order; further fields are kept as unmapped objects and replayed after them.
 * Both fields are primitives, so serialize has no null checks. A location built with the empty
 * constructor and never parsed is written with 0 in both fields.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * Where a file is stored on the server: its id and the access hash that grants reading it.
 */
public class ApiFileLocation extends BserObject {

    private long fileId;
    private long accessHash;

    public ApiFileLocation(long fileId, long accessHash) {
        this.fileId = fileId;
        this.accessHash = accessHash;
    }

    public ApiFileLocation() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.fileId = values.getLong(1);
        this.accessHash = values.getLong(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.fileId);
        writer.writeLong(2, this.accessHash);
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
        String res = "struct FileLocation{";
        res += "fileId=" + this.fileId;
        // Only fileId is printed; accessHash is not included in this string.
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public long getFileId() {
        return this.fileId;
    }
}
