/*
 * Names a user by uid plus accessHash, stored as Bser fields 1 and 2; RequestBlockUser uses it to
 * name the user to block.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiUserOutPeer extends BserObject {

    private int uid;
    private long accessHash;

    /**
     * Both fields are primitives, so serialize needs no null check and always writes fields 1 and
     * 2.
     */
    public ApiUserOutPeer(int uid, long accessHash) {
        this.uid = uid;
        this.accessHash = accessHash;
    }

    public ApiUserOutPeer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.uid = values.getInt(1);
        this.accessHash = values.getLong(2);
        // Unknown fields after 1 and 2 are kept and written back by serialize.
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.uid);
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
        String res = "struct UserOutPeer{";
        res += "uid=" + this.uid;
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public int getUid() {
        return this.uid;
    }
}
