/*
 * Pairs two required strings: actionHash in field 1 and completeUri in field 2. parse reads both
 * back with getString under the same numbers, and toString prints both as they are.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestCompleteWebaction extends Request<ResponseCompleteWebaction> {

    public static final int HEADER = 0x7b;
    public static RequestCompleteWebaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCompleteWebaction(), data);
    }

    private String actionHash;
    private String completeUri;

    public RequestCompleteWebaction(String actionHash, String completeUri) {
        this.actionHash = actionHash;
        this.completeUri = completeUri;
    }

    public RequestCompleteWebaction() {

    }

    public String getActionHash() {
        return actionHash;
    }

    public String getCompleteUri() {
        return completeUri;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The field numbers here must stay equal to those in serialize, or the two strings swap or
        // vanish on a round trip.
        this.actionHash = values.getString(1);
        this.completeUri = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each required string is checked just before its own write. So a null completeUri throws
        // only after actionHash has already gone into the writer, and a writer that saw the
        // exception holds a partial body.
        if (this.actionHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.actionHash);
        if (this.completeUri == null) {
            throw new IOException();
        }
        writer.writeString(2, this.completeUri);
    }

    @Override
    public String toString() {
        String res = "rpc CompleteWebaction{";
        res += "actionHash=" + this.actionHash;
        res += ", completeUri=" + this.completeUri;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
