/*
 * Carries a reply with a sequence number, an opaque state byte array and an optional map value,
 * converted to and from Bser. parse and serialize use the same field numbers, 1, 2 and 3, so
 * changing one side means changing the other.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMapValue;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseUserExtResponse extends Response {

    public static ResponseUserExtResponse fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseUserExtResponse(), data);
    }

    public static final int HEADER = 0xa9;
    private int seq;
    private byte[] state;
    private ApiMapValue ext;

    public ResponseUserExtResponse(int seq, byte[] state, ApiMapValue ext) {
        this.seq = seq;
        this.state = state;
        this.ext = ext;
    }

    public ResponseUserExtResponse() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        // Field 3 is read through optObj with a fresh ApiMapValue as the target, matching
        // serialize, which leaves the field out entirely when ext is null.
        this.ext = values.optObj(3, new ApiMapValue());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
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

    public int getHeaderKey() {
        return HEADER;
    }

    public int getSeq() {
        return this.seq;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public byte[] getState() {
        return this.state;
    }

    public String toString() {
        String res = "response UserExtResponse{";
        res += "}";
        return res;
    }
}
