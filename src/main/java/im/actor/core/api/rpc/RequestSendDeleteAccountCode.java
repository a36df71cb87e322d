package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Asks for the code that deleting this user's account needs; refused with
 * WALLET_BALANCE_NOT_EMPTY while the user's wallet holds money.
 */
public class RequestSendDeleteAccountCode extends Request<ResponseBool> {

    public static final int HEADER = 0xc10;
    public static RequestSendDeleteAccountCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestSendDeleteAccountCode(), data);
    }

    public RequestSendDeleteAccountCode() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        return "rpc SendDeleteAccountCode{}";
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
