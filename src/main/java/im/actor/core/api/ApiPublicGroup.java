/*
 * Describes a group by id, 64-bit access hash and title in fields 1 to 3. All three are written
 * every time, and a null title fails serialize with IOException after id and hash are already
 * written. Fields unknown to this class are kept from parse and written back after the known ones.
 * toString prints id and title only.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiPublicGroup extends BserObject {

    private int id;
    /**
     * A primitive, so it has no unset state and is written even when 0.
     */
    private long accessHash;
    private String title;

    public ApiPublicGroup(int id, long accessHash, String title) {
        this.id = id;
        this.accessHash = accessHash;
        this.title = title;
    }

    public ApiPublicGroup() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getInt(1);
        this.accessHash = values.getLong(2);
        this.title = values.getString(3);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.id);
        writer.writeLong(2, this.accessHash);
        // An empty title is still written; only null fails.
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(3, this.title);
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
        String res = "struct PublicGroup{";
        res += "id=" + this.id;
        res += ", title=" + this.title;
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }
}
