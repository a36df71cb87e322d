/*
 * Wraps a single boolean as an ApiRawValue variant, storing it in bser field 1 and exposing it to
 * Jackson under the JSON name "value".
 */
package im.actor.core.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiBoolValue extends ApiRawValue {

    private boolean value;

    public ApiBoolValue(boolean value) {
        this.value = value;
    }

    public ApiBoolValue() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Field 1 is read first, and anything left in the record is kept so serialize can write it
        // back.
        this.value = values.getBool(1);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The boolean is always written, even when false, so a default instance serializes as
        // false.
        writer.writeBool(1, this.value);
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
        String res = "struct BoolValue{";
        res += "value=" + this.value;
        res += "}";
        return res;
    }

    /**
     * The header is the constant 3 for every instance, whatever the stored boolean is.
     */
    @Override
    public int getHeader() {
        return 3;
    }

    /**
     * The accessor is named value() rather than following getter style, so the annotation is what
     * sets the JSON property name.
     */
    @JsonProperty("value")
    public boolean value() {
        return this.value;
    }
}
