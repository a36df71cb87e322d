/*
 * Carries one group member's user id, inviter id and date, with two optional role flags. The flags
 * are boxed Booleans so that an unset flag can be told apart from false: serialize writes fields 4
 * and 5 only when they are non-null. Fields 1 to 3 are always written, and fields unknown to this
 * class are kept from parse and written back on serialize.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A member of a group: who invited the member and when, and the member's role.
 */
public class ApiMember extends BserObject {

    private int uid;
    private int inviterUid;
    private long date;
    /**
     * Null marks an unset flag; serialize then leaves field 4 out.
     */
    private Boolean isAdmin;
    private Boolean isGuest;

    public ApiMember(int uid, int inviterUid, long date, Boolean isAdmin, Boolean isGuest) {
        this.uid = uid;
        this.inviterUid = inviterUid;
        this.date = date;
        this.isAdmin = isAdmin;
        this.isGuest = isGuest;
    }

    public ApiMember() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.uid = values.getInt(1);
        this.inviterUid = values.getInt(2);
        this.date = values.getLong(3);
        // Fields 4 and 5 are read with the optional reader, matching serialize, which may leave
        // them out.
        this.isAdmin = values.optBool(4);
        this.isGuest = values.optBool(5);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.uid);
        writer.writeInt(2, this.inviterUid);
        writer.writeLong(3, this.date);
        // Skipping null keeps an unset flag absent on the wire instead of turning it into false.
        if (this.isAdmin != null) {
            writer.writeBool(4, this.isAdmin);
        }
        if (this.isGuest != null) {
            writer.writeBool(5, this.isGuest);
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
        String res = "struct Member{";
        res += "uid=" + this.uid;
        res += ", inviterUid=" + this.inviterUid;
        res += ", date=" + this.date;
        res += ", isAdmin=" + this.isAdmin;
        res += ", isGuest=" + this.isGuest;
        res += "}";
        return res;
    }

    public int getUid() {
        return this.uid;
    }

    public int getInviterUid() {
        return this.inviterUid;
    }

    public long getDate() {
        return this.date;
    }

    /**
     * May return null; unboxing it straight into a boolean throws NullPointerException.
     */
    public Boolean isAdmin() {
        return this.isAdmin;
    }

    /**
     * Same null rule as isAdmin.
     */
    public Boolean isGuest() {
        return this.isGuest;
    }
}
