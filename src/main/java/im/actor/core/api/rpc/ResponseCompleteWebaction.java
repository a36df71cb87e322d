/*
 * Returns the outcome of completing a web action as a single ApiMapValue at Bser field 1. parse
 * supplies a fresh ApiMapValue as the target for the nested object. serialize throws IOException
 * for a null result before writing anything, and toString omits the map contents.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMapValue;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseCompleteWebaction extends Response {

    public static final int HEADER = 0x7c;
    public static ResponseCompleteWebaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCompleteWebaction(), data);
    }

    private ApiMapValue result;

    public ResponseCompleteWebaction(ApiMapValue result) {
        this.result = result;
    }

    public ResponseCompleteWebaction() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.result = values.getObj(1, new ApiMapValue());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.result == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.result);
    }

    @Override
    public String toString() {
        return "tuple CompleteWebaction{}";
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiMapValue getResult() {
        return this.result;
    }
}
