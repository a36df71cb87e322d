/*
 * Holds one message kind whose whole payload is a single byte array in field 1, read and written
 * with the BSER reader and writer. parse and serialize mirror each other, and any fields beyond
 * field 1 found on parse are kept and written back after it, so fields this class does not know
 * survive a round trip. getHeader ties the class into ApiMessage's container, whose fromBytes maps
 * header 6 back to this class.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A message whose content is JSON text, carried compressed (see Zip.createApiJsonMessage and
 * Zip.getRawJson).
 */
public class ApiJsonMessage extends ApiMessage {

    /**
     * Payload bytes; null after the no-argument constructor until parse runs, and serialize
     * refuses null.
     */
    private byte[] zip;

    public ApiJsonMessage(byte[] zip) {
        this.zip = zip;
    }

    public ApiJsonMessage() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.zip = values.getBytes(1);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null payload fails with IOException instead of writing an empty field.
        if (this.zip == null) {
            throw new IOException();
        }
        writer.writeBytes(1, this.zip);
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
        String res = "struct JsonMessage{";
        res += "zip=" + Utils.byteArrayToStringCompact(this.zip);
        res += "}";
        return res;
    }

    @Override
    public int getHeader() {
        // Must stay equal to the case in ApiMessage.fromBytes that builds this class, or a
        // container written here reads back as another kind or fails.
        return 6;
    }

    public byte[] getZip() {
        return this.zip;
    }
}
