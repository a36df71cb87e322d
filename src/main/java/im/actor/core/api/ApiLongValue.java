/*
 * Wraps one 64-bit integer as a raw value, stored in field 1. Like the other values it keeps
 * fields it does not know from parse and writes them back on serialize. Its header, 2, is what
 * ApiRawValue.fromBytes reads to rebuild it from a container.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiLongValue extends ApiRawValue {

    private long value;

    public ApiLongValue(long value) {
        this.value = value;
    }

    public ApiLongValue() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.value = values.getLong(1);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The value is always written, so 0 goes out as an explicit field.
        writer.writeLong(1, this.value);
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
        String res = "struct LongValue{";
        res += "value=" + this.value;
        res += "}";
        return res;
    }

    @Override
    public int getHeader() {
        // Matches case 2 of ApiRawValue.fromBytes; changing it alone breaks reading back
        // containers written here.
        return 2;
    }

    public long getValue() {
        return this.value;
    }
}
