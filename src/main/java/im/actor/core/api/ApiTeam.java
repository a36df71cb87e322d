/*
 * Team record made of an integer id and a required title, stored as Bser fields 1 and 2. It
 * extends BserObject directly and reports no header, and it keeps unknown fields so they survive
 * re-serialization.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiTeam extends BserObject {

    private int id;
    private String title;

    public ApiTeam(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * The no-argument constructor leaves title null until parse runs, so serialize fails on such
     * an instance.
     */
    public ApiTeam() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getInt(1);
        this.title = values.getString(2);
        // Fields other than 1 and 2 are kept as unmapped objects, so a team written back still
        // carries them.
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.id);
        // title must be set: a null title throws IOException after field 1 has already been
        // written.
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(2, this.title);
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
        String res = "struct Team{";
        res += "id=" + this.id;
        res += ", title=" + this.title;
        res += "}";
        return res;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }
}
