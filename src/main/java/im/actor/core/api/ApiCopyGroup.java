/*
 * Carries a group id and a list of name strings through bser, with the id as int field 1 and the
 * names as repeated string field 2. parse and serialize use the same tags, and any unknown fields
 * read by parse are written back after the two known ones.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;
import java.util.List;

/**
 * Asks that a new group take over the named ext fields (such as "admin_list") of the group
 * groupId.
 */
public class ApiCopyGroup extends BserObject {

    private int groupId;
    private List<String> fields;

    public ApiCopyGroup(int groupId, List<String> fields) {
        this.groupId = groupId;
        this.fields = fields;
    }

    /**
     * A default instance has groupId 0 and a null list until parse assigns both.
     */
    public ApiCopyGroup() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupId = values.getInt(1);
        this.fields = values.getRepeatedString(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.groupId);
        // Entries are written under tag 2 exactly as stored, with no check against any set of
        // allowed names.
        writer.writeRepeatedString(2, this.fields);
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
        String res = "struct CopyGroup{";
        res += "groupId=" + this.groupId;
        res += ", fields=" + this.fields;
        res += "}";
        return res;
    }

    /**
     * Returns the stored list itself, so changes made through it alter what serialize later
     * writes.
     */
    public List<String> getFields() {
        return this.fields;
    }

    public int getGroupId() {
        return this.groupId;
    }
}
