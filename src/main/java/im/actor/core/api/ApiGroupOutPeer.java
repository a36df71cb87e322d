/*
 * Pairs a group id (Bser field 1, int) with its access hash (field 2, long). Both are primitives,
 * so serialize always writes them, even as 0 on an instance made by the empty constructor. Unknown
 * fields read by parse are written back after these two.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiGroupOutPeer extends BserObject {

    private int groupId;
    private long accessHash;

    public ApiGroupOutPeer(int groupId, long accessHash) {
        this.groupId = groupId;
        this.accessHash = accessHash;
    }

    public ApiGroupOutPeer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupId = values.getInt(1);
        this.accessHash = values.getLong(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.groupId);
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
        String res = "struct GroupOutPeer{";
        res += "groupId=" + this.groupId;
        // accessHash is not printed here; only groupId appears.
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public int getGroupId() {
        return this.groupId;
    }
}
