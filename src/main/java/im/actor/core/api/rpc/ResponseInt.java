/*
 * Wraps a single int reply value stored as Bser field 1. fromBytes decodes raw bytes through
 * Bser.parse, and serialize writes the value back under the same field.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseInt extends Response {

    public static ResponseInt fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseInt(), data);
    }

    public static final int HEADER = 0xd0;
    private int value;

    public ResponseInt(int value) {
        this.value = value;
    }

    public ResponseInt() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.value = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The value is a primitive and is always written, including zero.
        writer.writeInt(1, this.value);
    }

    @Override
    public String toString() {
        // Unlike the other replies, this includes the value: 42 gives "response Int{value=42}".
        String res = "response Int{";
        res += "value=" + this.value;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public int getValue() {
        return this.value;
    }
}
