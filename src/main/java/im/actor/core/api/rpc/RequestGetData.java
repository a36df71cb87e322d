/*
 * Sends a single int group id under field number 1, in a request answered by ResponseGetData.
 * fromBytes decodes through parse into an empty instance, and serialize writes the id back under
 * the same number.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetData extends Request<ResponseGetData> {

    public static final int HEADER = 0xd80;
    public static RequestGetData fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetData(), data);
    }

    private int groupId;

    public RequestGetData(int groupId) {
        this.groupId = groupId;
    }

    public RequestGetData() {

    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupId = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The id is an int with no null state, so it is always written; 0 is sent when it was
        // never set.
        writer.writeInt(1, this.groupId);
    }

    @Override
    public String toString() {
        String res = "rpc GetData{";
        res += "groupId=" + this.groupId;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
