/*
 * Identifies a chat by type and id alone, in fields 1 and 2, without the access hash that
 * ApiOutPeer adds. The type travels as its integer code and is read back through
 * ApiPeerType.parse. ApiMessageContainer uses it as a nested object for the chat a message belongs
 * to. Fields unknown to this class survive a parse and serialize round trip.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiPeer extends BserObject {

    private ApiPeerType type;
    private int id;

    public ApiPeer(ApiPeerType type, int id) {
        this.type = type;
        this.id = id;
    }

    public ApiPeer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Unknown codes do not fail here: they become UNSUPPORTED_VALUE and go back out as -1.
        this.type = ApiPeerType.parse(values.getInt(1));
        this.id = values.getInt(2);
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
        String res = "struct Peer{";
        res += "type=" + this.type;
        res += ", id=" + this.id;
        res += "}";
        return res;
    }

    public int getId() {
        return this.id;
    }

    public ApiPeerType getType() {
        return this.type;
    }
}
