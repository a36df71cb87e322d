/*
 * Carries an update sequence number and a state byte array as fields 1 and 2 of a Bser message.
 * fromBytes builds an empty instance and has Bser.parse fill it through parse. serialize writes
 * the two fields in the same order. getHeaderKey lets the parser tell this response apart.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;

/**
 * The update sequence and state after the change the request made.
 */
public class ResponseSeq extends Response {

    public static final int HEADER = 0x48;
    public static ResponseSeq fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseSeq(), data);
    }

    private int seq;
    private byte[] state;

    public ResponseSeq(int seq, byte[] state) {
        this.seq = seq;
        this.state = state;
    }

    public ResponseSeq() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Both fields are read with the required getters, so this shape has no optional parts.
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // A null state is rejected with IOException rather than written; by then seq has already
        // gone to the writer.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
    }

    @Override
    public String toString() {
        String res = "tuple Seq{";
        res += "seq=" + this.seq;
        res += ", state=" + Utils.byteArrayToStringCompact(this.state);
        res += "}";
        return res;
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
}
