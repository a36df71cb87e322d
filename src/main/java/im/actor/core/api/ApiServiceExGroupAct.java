/*
 * Carries one group-activity event of a service message as a Bser struct with fields 1 to 5. parse
 * fills the fields from decoded values, and serialize writes them back under the same numbers. Its
 * header 1 is the key that ApiServiceEx.fromBytes switches on to pick this class, so this header
 * and that switch must stay in step.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A change to a record of a group's sub-system: who made it, what changed, the record's JSON before
 * and after, and where (the record's id).
 */
public class ApiServiceExGroupAct extends ApiServiceEx {

    private int who;
    private String what;
    private String before;
    private String after;
    private long where;

    public ApiServiceExGroupAct(int who, String what, String before, String after, long where) {
        this.who = who;
        this.what = what;
        this.before = before;
        this.after = after;
        this.where = where;
    }

    /**
     * The empty constructor lets Bser.parse create an instance and then fill it through parse, as
     * ApiServiceEx.fromBytes does.
     */
    public ApiServiceExGroupAct() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.who = values.getInt(1);
        this.what = values.getString(2);
        // before and after are read with optString because serialize leaves out fields 3 and 4
        // when they are null.
        this.before = values.optString(3);
        this.after = values.optString(4);
        this.where = values.getLong(5);
        // Fields beyond the five known ones are kept as unmapped objects, so serialize can write
        // them back unchanged.
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.who);
        // what is the only required string here: a null value throws IOException before field 2 is
        // written, with field 1 already in the writer.
        if (this.what == null) {
            throw new IOException();
        }
        writer.writeString(2, this.what);
        if (this.before != null) {
            writer.writeString(3, this.before);
        }
        if (this.after != null) {
            writer.writeString(4, this.after);
        }
        writer.writeLong(5, this.where);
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
        String res = "struct ServiceExGroupAct{";
        res += "who=" + this.who;
        res += ", what=" + this.what;
        res += ", before=" + this.before;
        res += ", after=" + this.after;
        res += ", where=" + this.where;
        res += "}";
        return res;
    }

    public String getAfter() {
        return this.after;
    }

    public String getBefore() {
        return this.before;
    }

    @Override
    public int getHeader() {
        return 1;
    }

    public String getWhat() {
        return this.what;
    }

    public long getWhere() {
        return this.where;
    }

    public int getWho() {
        return this.who;
    }
}
