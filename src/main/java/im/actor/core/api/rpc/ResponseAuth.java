/*
 * Decodes the sign-in answer, a single required ApiUser under tag 1, and serialize writes it back
 * under the same tag.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiUser;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The signed-in user.
 */
public class ResponseAuth extends Response {

    public static final int HEADER = 0xbe;
    public static ResponseAuth fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseAuth(), data);
    }

    /**
     * Filled by the constructor or by parse, and exposed through getUser.
     */
    private ApiUser user;

    public ResponseAuth(ApiUser user) {
        this.user = user;
    }

    public ResponseAuth() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getObj decodes tag 1 into a fresh ApiUser instance.
        this.user = values.getObj(1, new ApiUser());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // user is required; a null one throws IOException and nothing is written.
        if (this.user == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.user);
    }

    @Override
    public String toString() {
        String res = "tuple Auth{";
        res += "user=" + this.user;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiUser getUser() {
        return this.user;
    }
}
