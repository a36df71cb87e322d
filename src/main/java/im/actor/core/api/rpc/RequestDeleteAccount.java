/*
 * Sends the required string code in field 1, and serialize throws when it is null. toString never
 * prints the code itself: it shows <hidden> when a code is set and null otherwise, so logging the
 * request does not expose it.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Deletes this user's account with the code that RequestSendDeleteAccountCode sent.
 */
public class RequestDeleteAccount extends Request<ResponseBool> {

    public static final int HEADER = 0xc11;
    public static RequestDeleteAccount fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestDeleteAccount(), data);
    }

    private String code;

    public RequestDeleteAccount(String code) {
        this.code = code;
    }

    public RequestDeleteAccount() {

    }

    public String getCode() {
        return code;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.code = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.code == null) {
            throw new IOException();
        }
        writer.writeString(1, this.code);
    }

    @Override
    public String toString() {
        String res = "rpc DeleteAccount{";
        // For example, code "1234" renders as rpc DeleteAccount{code=<hidden>}, while an unset
        // code renders as code=null.
        res += "code=" + (this.code != null ? "<hidden>" : null);
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
