/*
 * Asks for information on one call, identified by a 64-bit id under field number 1. fromBytes
 * decodes bytes into an empty instance through parse, and serialize writes the id back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetCallInfo extends Request<ResponseGetCallInfo> {

    public static final int HEADER = 0xa2d;
    public static RequestGetCallInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetCallInfo(), data);
    }

    private long callId;

    public RequestGetCallInfo(long callId) {
        this.callId = callId;
    }

    public RequestGetCallInfo() {

    }

    public long getCallId() {
        return callId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.callId = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A primitive long can't be null, so there is no check here. An instance made with the
        // empty constructor and never parsed sends 0.
        writer.writeLong(1, this.callId);
    }

    @Override
    public String toString() {
        String res = "rpc GetCallInfo{";
        res += "callId=" + this.callId;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
