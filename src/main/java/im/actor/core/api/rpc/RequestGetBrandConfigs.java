/*
 * A request with no fields: parse reads nothing and serialize writes nothing, so every instance
 * encodes the same way. fromBytes still returns a fresh empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetBrandConfigs extends Request<ResponseGetBrandConfigs> {

    public static final int HEADER = 0xd8f;
    public static RequestGetBrandConfigs fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetBrandConfigs(), data);
    }

    public RequestGetBrandConfigs() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        // Gives "rpc GetBrandConfigs{}", since there are no fields to list.
        String res = "rpc GetBrandConfigs{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
