/*
 * Builds the request for changes since a point given by a sequence number and a state held as
 * bytes that this class never looks into. The sequence goes under field 1 and the state under
 * field 2, in that order in both parse and serialize. fromBytes decodes into an empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;

/**
 * Asks for what changed after the given sequence and state.
 */
public class RequestGetDifference extends Request<ResponseGetDifference> {

    public static final int HEADER = 0xb;
    public static RequestGetDifference fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetDifference(), data);
    }

    private int seq;
    private byte[] state;

    public RequestGetDifference(int seq, byte[] state) {
        this.seq = seq;
        this.state = state;
    }

    public RequestGetDifference() {

    }

    public int getSeq() {
        return seq;
    }

    public byte[] getState() {
        return state;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // seq needs no check, but the state array is required. A null one makes serialize throw
        // after seq has already been written.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
    }

    @Override
    public String toString() {
        String res = "rpc GetDifference{";
        res += "seq=" + this.seq;
        // Printed through Utils.byteArrayToStringCompact, because an array's own toString would
        // show only its type and identity hash.
        res += ", state=" + Utils.byteArrayToStringCompact(this.state);
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
