/*
 * Holds one required ApiGroupOutPeer, groupPeer, in field 1. It is checked for null on write and
 * decoded into a fresh ApiGroupOutPeer on read. toString prints the peer through that object's own
 * toString.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Deletes the group for all its members.
 */
public class RequestDeleteGroup extends Request<ResponseSeq> {

    public static final int HEADER = 0xb42;
    public static RequestDeleteGroup fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestDeleteGroup(), data);
    }

    private ApiGroupOutPeer groupPeer;

    public RequestDeleteGroup(ApiGroupOutPeer groupPeer) {
        this.groupPeer = groupPeer;
    }

    public RequestDeleteGroup() {

    }

    public ApiGroupOutPeer getGroupPeer() {
        return groupPeer;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A new ApiGroupOutPeer is passed as the target each time, so parse never writes into an
        // object a caller may still hold.
        this.groupPeer = values.getObj(1, new ApiGroupOutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Field 1 is required, so encoding stops with an IOException when groupPeer is null.
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
    }

    @Override
    public String toString() {
        String res = "rpc DeleteGroup{";
        res += "groupPeer=" + this.groupPeer;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
