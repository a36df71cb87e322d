/*
 * Carries a request that sets the name under which a given user appears to the sender, holding
 * that user's peer and the new name. It is built with both values for sending, or empty by
 * fromBytes, which decodes data through Bser.parse into parse. serialize writes the same two
 * values under the same field numbers, 1 and 2, so parse and serialize must stay in step or
 * encoded bytes would no longer read back.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Gives the user the name under which the sender sees the user (the user's local name).
 */
public class RequestEditUserLocalName extends Request<ResponseSeq> {

    public static final int HEADER = 0xb46;
    public static RequestEditUserLocalName fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestEditUserLocalName(), data);
    }

    private ApiUserOutPeer userPeer;
    private String name;

    public RequestEditUserLocalName(ApiUserOutPeer userPeer, String name) {
        this.userPeer = userPeer;
        this.name = name;
    }

    /**
     * Left empty so that fromBytes has an instance to decode into.
     */
    public RequestEditUserLocalName() {

    }

    public ApiUserOutPeer getUserPeer() {
        return userPeer;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.userPeer = values.getObj(1, new ApiUserOutPeer());
        this.name = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Both fields are required, and a null one stops serialization with an IOException. When
        // only name is null, field 1 has already been written to the writer by the time the check
        // fails.
        if (this.userPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.userPeer);
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(2, this.name);
    }

    @Override
    public String toString() {
        String res = "rpc EditUserLocalName{";
        res += "userPeer=" + this.userPeer;
        res += ", name=" + this.name;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
