/*
 * Identifies a chat by type and id, plus a 64-bit access hash, in fields 1 to 3. The type enum
 * goes on the wire as its integer code and comes back through ApiPeerType.parse, which turns any
 * unknown code into UNSUPPORTED_VALUE. Fields unknown to this class are kept from parse and
 * written back.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A peer with the access hash that lets this user address it.
 */
public class ApiOutPeer extends BserObject {

    private ApiPeerType type;
    private int id;
    private long accessHash;

    public ApiOutPeer(ApiPeerType type, int id, long accessHash) {
        this.type = type;
        this.id = id;
        this.accessHash = accessHash;
    }

    public ApiOutPeer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // An unknown code such as 7 parses to UNSUPPORTED_VALUE, and serialize then writes -1 for
        // it.
        this.type = ApiPeerType.parse(values.getInt(1));
        this.id = values.getInt(2);
        this.accessHash = values.getLong(3);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null type fails with IOException before anything is written.
        if (this.type == null) {
            throw new IOException();
        }
        writer.writeInt(1, this.type.getValue());
        writer.writeInt(2, this.id);
        writer.writeLong(3, this.accessHash);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    /**
     * The access hash is left out of this text; only type and id are printed.
     */
    @Override
    public String toString() {
        String res = "struct OutPeer{";
        res += "type=" + this.type;
        res += ", id=" + this.id;
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public int getId() {
        return this.id;
    }

    public ApiPeerType getType() {
        return this.type;
    }
}
