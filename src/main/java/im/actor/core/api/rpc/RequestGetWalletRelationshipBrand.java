/*
 * A request with no fields, answered by ResponseGetWalletRelationshipBrand. parse and serialize do
 * nothing, so every instance encodes the same way. The empty constructor is the only one, serving
 * both callers and fromBytes.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetWalletRelationshipBrand extends Request<ResponseGetWalletRelationshipBrand> {

    public static final int HEADER = 0xd6f;
    public static RequestGetWalletRelationshipBrand fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetWalletRelationshipBrand(), data);
    }

    public RequestGetWalletRelationshipBrand() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        String res = "rpc GetWalletRelationshipBrand{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
