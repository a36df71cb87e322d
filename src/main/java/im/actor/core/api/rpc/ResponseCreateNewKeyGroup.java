/*
 * Carries the integer key group id returned by a create-new-key-group call, read from and written
 * to Bser field 1. fromBytes hands an empty instance to Bser.parse, which fills it through parse,
 * and serialize writes the same field number back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseCreateNewKeyGroup extends Response {

    public static final int HEADER = 0xa32;
    public static ResponseCreateNewKeyGroup fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCreateNewKeyGroup(), data);
    }

    private int keyGroupId;

    public ResponseCreateNewKeyGroup(int keyGroupId) {
        this.keyGroupId = keyGroupId;
    }

    /**
     * Leaves keyGroupId at 0 until parse runs; fromBytes uses this constructor.
     */
    public ResponseCreateNewKeyGroup() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.keyGroupId = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // An int cannot be null, so unlike the string and object responses no presence check comes
        // before the write.
        writer.writeInt(1, this.keyGroupId);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public int getKeyGroupId() {
        return keyGroupId;
    }

    @Override
    public String toString() {
        String res = "tuple CreateNewKeyGroup{}";
        return res;
    }
}
