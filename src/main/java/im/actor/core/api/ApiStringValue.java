/*
 * Wraps one required string as a raw value under header 1, with field 1 as its only known field.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiStringValue extends ApiRawValue {

    private String text;

    public ApiStringValue(String text) {
        this.text = text;
    }

    public ApiStringValue() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // parse reads field 1 with getString and keeps any further fields as unmapped objects for
        // serialize to write back.
        this.text = values.getString(1);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null text is refused with an IOException, so every serialized value carries field 1.
        if (this.text == null) {
            throw new IOException();
        }
        writer.writeString(1, this.text);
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
        String res = "struct StringValue{";
        res += "text=" + this.text;
        res += "}";
        return res;
    }

    /**
     * Header 1 identifies the string kind among the ApiRawValue kinds.
     */
    @Override
    public int getHeader() {
        return 1;
    }

    public String getText() {
        return this.text;
    }
}
