/*
 * Carries an event as a type string plus optional raw parameters. parse reads field 1 as the type
 * and decodes field 2 with ApiRawValue.fromBytes, and serialize encodes the parameters again with
 * buildContainer. Any other fields received are kept as unmapped objects and written out again
 * after the known ones.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiUntypedEvent extends ApiEvent {

    private String eventType;
    private ApiRawValue params;

    public ApiUntypedEvent(String eventType, ApiRawValue params) {
        this.eventType = eventType;
        this.params = params;
    }

    public ApiUntypedEvent() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.eventType = values.getString(1);
        // optBytes is probed first, so a missing field 2 leaves params null instead of reaching
        // getBytes.
        if (values.optBytes(2) != null) {
            this.params = ApiRawValue.fromBytes(values.getBytes(2));
        }
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // eventType is the one required field; serialize refuses to write an event without it.
        if (this.eventType == null) {
            throw new IOException();
        }
        writer.writeString(1, this.eventType);
        if (this.params != null) {
            writer.writeBytes(2, this.params.buildContainer());
        }
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Entries are visited by index and written under their stored keys, after fields 1 and
            // 2.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct UntypedEvent{";
        res += "eventType=" + this.eventType;
        res += ", params=" + this.params;
        res += "}";
        return res;
    }

    public String getEventType() {
        return this.eventType;
    }

    @Override
    public int getHeader() {
        return 1;
    }

    public ApiRawValue getParams() {
        return this.params;
    }
}
