/*
 * Defines the RPC request that names one dialog peer, carried as Bser object field 1 under header
 * 0xe8, with ResponseDialogsOrder as its reply type.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestShowDialog extends Request<ResponseDialogsOrder> {

    public static RequestShowDialog fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestShowDialog(), data);
    }

    public static final int HEADER = 0xe8;
    private ApiOutPeer peer;

    public RequestShowDialog(ApiOutPeer peer) {
        this.peer = peer;
    }

    public RequestShowDialog() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null peer aborts serialization with an IOException because field 1 is required.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    /**
     * Leaves the peer out of the text, so every instance prints the same string.
     */
    @Override
    public String toString() {
        String res = "rpc ShowDialog{";
        return res + "}";
    }
}
