/*
 * Carries a response with no fields. parse reads nothing and serialize writes nothing, so the
 * encoded body is empty and only the type reported by getHeaderKey tells it apart. fromBytes still
 * runs the data through Bser.parse on a fresh instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseVerifyEnrollOtherWalletToBrand extends Response {

    public static final int HEADER = 0xfb5;
    public static ResponseVerifyEnrollOtherWalletToBrand fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseVerifyEnrollOtherWalletToBrand(), data);
    }

    /**
     * The only constructor, used by fromBytes; there is no state to set.
     */
    public ResponseVerifyEnrollOtherWalletToBrand() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        String res = "tuple VerifyEnrollOtherWalletToBrand{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
