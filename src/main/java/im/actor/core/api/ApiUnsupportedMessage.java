/*
 * Stands in for a message whose content this code does not model: parse keeps every field it
 * receives as unmapped objects, serialize writes those objects back under their keys, and toString
 * shows an empty struct, so the fields pass through untouched.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiUnsupportedMessage extends ApiMessage {
    @Override
    public void parse(BserValues values) throws IOException {
        // With no fields left, the unmapped array stays null and serialize writes nothing.
        if (values.hasRemaining()) {
            // Sync unmapped objects
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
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
    public int getHeader() {
        return 5;
    }

    @Override
    public String toString() {
        String res = "struct UnsupportedMessage{";
        res += "}";
        return res;
    }
}
