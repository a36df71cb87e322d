/*
 * Wraps one required ApiOutPeer object in field 1. serialize refuses a null peer, and parse
 * decodes field 1 into a new ApiOutPeer passed in as the target.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Removes the conversation and its history from the user's chat list.
 */
public class RequestDeleteChat extends Request<ResponseSeq> {

    public static final int HEADER = 0x5d0;
    public static RequestDeleteChat fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestDeleteChat(), data);
    }

    private ApiOutPeer peer;

    public RequestDeleteChat(ApiOutPeer peer) {
        this.peer = peer;
    }

    public RequestDeleteChat() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getObj is given a fresh ApiOutPeer to decode into, so each parse sets a new object
        // instead of reusing the previous peer.
        this.peer = values.getObj(1, new ApiOutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The peer is required; a request without it cannot be encoded.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
    }

    @Override
    public String toString() {
        String res = "rpc DeleteChat{";
        res += "peer=" + this.peer;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
