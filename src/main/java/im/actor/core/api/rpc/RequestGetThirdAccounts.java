/*
 * Sends one group id as a 64-bit long under field 1, in a request answered by
 * ResponseGetThirdAccounts. fromBytes decodes into an empty instance through parse, and serialize
 * writes the id back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetThirdAccounts extends Request<ResponseGetThirdAccounts> {

    public static final int HEADER = 0xd78;
    public static RequestGetThirdAccounts fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetThirdAccounts(), data);
    }

    /**
     * Here groupId is a long written with writeLong, while RequestGetData sends its groupId as an
     * int. The reading and writing calls in each class must keep to that class's own type.
     */
    private long groupId;

    public RequestGetThirdAccounts(long groupId) {
        this.groupId = groupId;
    }

    public RequestGetThirdAccounts() {

    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupId = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.groupId);
    }

    @Override
    public String toString() {
        String res = "rpc GetThirdAccounts{";
        res += "groupId=" + this.groupId;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
