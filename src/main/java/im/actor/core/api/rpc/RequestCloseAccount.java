/*
 * Encodes a single long, groupId, as field 1. Because it is a primitive there is no null to check,
 * and serialize always writes it. The no-argument constructor exists so fromBytes can fill an
 * empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Closes the wallet account of the group (see RequestCreateThirdAccount).
 */
public class RequestCloseAccount extends Request<ResponseBool> {

    public static final int HEADER = 0xd77;
    public static RequestCloseAccount fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCloseAccount(), data);
    }

    /**
     * A primitive, so an instance built with the empty constructor and never parsed holds 0, and
     * that 0 is what serialize sends.
     */
    private long groupId;

    public RequestCloseAccount(long groupId) {
        this.groupId = groupId;
    }

    public RequestCloseAccount() {

    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Field number 1 must match the one serialize writes, or the value is lost on a round
        // trip.
        this.groupId = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.groupId);
    }

    @Override
    public String toString() {
        String res = "rpc CloseAccount{";
        res += "groupId=" + this.groupId;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
