/*
 * Encodes adding a reaction as peer, rid and code under tags 1 to 3, the same layout as the
 * removal request. Only HEADER and the toString label differ between the two, so HEADER alone
 * decides which action the server applies.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Adds the user's reaction with the code to a message.
 */
public class RequestMessageSetReaction extends Request<ResponseReactionsResponse> {

    public static final int HEADER = 0x5c9;
    public static RequestMessageSetReaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestMessageSetReaction(), data);
    }

    private ApiOutPeer peer;
    /**
     * With peer, rid names the message that gets the reaction.
     */
    private long rid;
    private String code;

    public RequestMessageSetReaction(ApiOutPeer peer, long rid, String code) {
        this.peer = peer;
        this.rid = rid;
        this.code = code;
    }

    public RequestMessageSetReaction() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        this.rid = values.getLong(2);
        // code is read as a required string; serialize never writes the record without it.
        this.code = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null peer fails before anything is written.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.rid);
        // A null code fails only after tags 1 and 2 have gone to the writer, so a caller must
        // treat the whole encoding as failed.
        if (this.code == null) {
            throw new IOException();
        }
        writer.writeString(3, this.code);
    }

    @Override
    public String toString() {
        String res = "rpc MessageSetReaction{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += ", code=" + this.code;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
