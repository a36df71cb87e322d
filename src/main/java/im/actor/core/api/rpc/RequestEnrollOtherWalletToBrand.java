/*
 * Wraps one brand code in a request whose answer is a ResponseEnrollOtherWalletToBrand. fromBytes
 * decodes bytes into an empty instance through parse, and serialize writes the code back under
 * field number 1, the same number parse reads.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestEnrollOtherWalletToBrand extends Request<ResponseEnrollOtherWalletToBrand> {

    public static final int HEADER = 0xd74;
    public static RequestEnrollOtherWalletToBrand fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestEnrollOtherWalletToBrand(), data);
    }

    private String brandCode;

    public RequestEnrollOtherWalletToBrand(String brandCode) {
        this.brandCode = brandCode;
    }

    public RequestEnrollOtherWalletToBrand() {

    }

    public String getBrandCode() {
        return brandCode;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.brandCode = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The code is required, and a null one makes serialize throw an IOException before
        // anything is written.
        if (this.brandCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.brandCode);
    }

    @Override
    public String toString() {
        String res = "rpc EnrollOtherWalletToBrand{";
        res += "brandCode=" + this.brandCode;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
