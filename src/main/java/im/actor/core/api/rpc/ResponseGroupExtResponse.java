/*
 * Carries a sequence number, a state byte array and an optional ApiMapValue from a group-extension
 * reply, mapped to Bser fields 1, 2 and 3. parse reads them in field order and serialize writes
 * them back the same way. fromBytes runs parse on a blank instance through Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMapValue;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGroupExtResponse extends Response {

    public static ResponseGroupExtResponse fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGroupExtResponse(), data);
    }

    public static final int HEADER = 0xa6;
    private int seq;
    private byte[] state;
    private ApiMapValue ext;

    public ResponseGroupExtResponse(int seq, byte[] state, ApiMapValue ext) {
        this.seq = seq;
        this.state = state;
        this.ext = ext;
    }

    public ResponseGroupExtResponse() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        // optObj is the optional read and is given a blank ApiMapValue to fill; ext may still be
        // null, and serialize then leaves field 3 out.
        this.ext = values.optObj(3, new ApiMapValue());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // state is required: seq has already been written when a null state raises IOException.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        if (this.ext != null) {
            writer.writeObject(3, this.ext);
        }
    }

    public ApiMapValue getExt() {
        return this.ext;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    @Override
    public String toString() {
        // Unlike its neighbours, this prints "response GroupExtResponse{}", and it shows none of
        // the three values.
        String res = "response GroupExtResponse{";
        res += "}";
        return res;
    }
}
