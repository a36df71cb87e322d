/*
 * RPC request with header 0xb45 that holds the user's ApiUserOutPeer and a block flag as Bser
 * fields 1 and 2; its response type is ResponseSeq.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Blocks the user for the sender, or unblocks the user when isBlocked is false.
 */
public class RequestBlockUser extends Request<ResponseSeq> {

    public static final int HEADER = 0xb45;
    public static RequestBlockUser fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestBlockUser(), data);
    }

    /**
     * Names the target user by uid and access hash.
     */
    private ApiUserOutPeer userPeer;
    /**
     * true blocks and false unblocks; one request type does both.
     */
    private boolean isBlocked;

    public RequestBlockUser(ApiUserOutPeer userPeer, boolean isBlocked) {
        this.userPeer = userPeer;
        this.isBlocked = isBlocked;
    }

    public RequestBlockUser() {

    }

    public ApiUserOutPeer getUserPeer() {
        return userPeer;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The peer is decoded into a new ApiUserOutPeer, and nothing past field 2 is stored.
        this.userPeer = values.getObj(1, new ApiUserOutPeer());
        this.isBlocked = values.getBool(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A request with no target peer cannot be written; it throws IOException before any field
        // goes out.
        if (this.userPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.userPeer);
        writer.writeBool(2, this.isBlocked);
    }

    @Override
    public String toString() {
        String res = "rpc BlockUser{";
        res += "userPeer=" + this.userPeer;
        res += ", isBlocked=" + this.isBlocked;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
