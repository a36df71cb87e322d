/*
 * Holds a single string payload under Bser id 1, filled by parse when built through fromBytes and
 * written back by serialize.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGetData extends Response {

    public static final int HEADER = 0xd81;
    public static ResponseGetData fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetData(), data);
    }

    private String data;

    public ResponseGetData(String data) {
        this.data = data;
    }

    public ResponseGetData() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.data = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The string is required on the wire: a null value ends serialize with IOException before
        // anything for id 1 is written.
        if (this.data == null) {
            throw new IOException();
        }
        writer.writeString(1, this.data);
    }

    public String getData() {
        return this.data;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    @Override
    public String toString() {
        // Only the type name is printed; the data string is left out.
        String res = "";
        res += "tuple GetData{" + "}";
        return res;
    }
}
