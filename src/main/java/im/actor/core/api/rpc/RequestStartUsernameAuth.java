/*
 * Encodes the first sign-in step as the username under tag 1 and appId under tag 2. fromBytes and
 * parse decode it in the same order, and HEADER identifies the request.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * First step of signing in: the code for the returned transactionHash then goes in RequestValidateCode.
 */
public class RequestStartUsernameAuth extends Request<ResponseStartUsernameAuth> {

    public static final int HEADER = 0xa0b;
    public static RequestStartUsernameAuth fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestStartUsernameAuth(), data);
    }

    private String username;
    /**
     * An int that is always written, so zero is sent explicitly.
     */
    private int appId;

    public RequestStartUsernameAuth(String username, int appId) {
        this.username = username;
        this.appId = appId;
    }

    public RequestStartUsernameAuth() {

    }

    public String getUsername() {
        return username;
    }

    public int getAppId() {
        return appId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.username = values.getString(1);
        this.appId = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // username is required; a null one throws IOException before any tag is written.
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(1, this.username);
        // appId comes after the username check, so it is written only once the username has
        // passed.
        writer.writeInt(2, this.appId);
    }

    @Override
    public String toString() {
        String res = "rpc StartUsernameAuth{";
        res += "username=" + this.username;
        res += ", appId=" + this.appId;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
