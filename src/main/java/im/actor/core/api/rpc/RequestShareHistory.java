/*
 * Defines the RPC request that takes a single group peer, encoded as Bser object field 1 under
 * header 0xaec, whose reply type is ResponseSeq.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestShareHistory extends Request<ResponseSeq> {

    public static RequestShareHistory fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestShareHistory(), data);
    }

    public static final int HEADER = 0xaec;
    private ApiGroupOutPeer groupPeer;

    public RequestShareHistory(ApiGroupOutPeer groupPeer) {
        this.groupPeer = groupPeer;
    }

    public RequestShareHistory() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A fresh ApiGroupOutPeer is handed to getObj to receive the nested values of field 1.
        this.groupPeer = values.getObj(1, new ApiGroupOutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The peer is mandatory, so serializing without one throws before anything is written.
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
    }

    @Override
    public String toString() {
        String res = "rpc ShareHistory{";
        // Relies on the peer's own toString and prints null when the peer is unset.
        res += "groupPeer=" + this.groupPeer;
        return res + "}";
    }

    public ApiGroupOutPeer getGroupPeer() {
        return this.groupPeer;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
