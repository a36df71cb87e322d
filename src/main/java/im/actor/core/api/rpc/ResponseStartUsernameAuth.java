/*
 * Carries a reply that pairs a transaction hash string in field 1 with a registration flag in
 * field 2, encoded and decoded through Bser. fromBytes fills an empty instance through parse, and
 * serialize mirrors parse field for field.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseStartUsernameAuth extends Response {

    public static ResponseStartUsernameAuth fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseStartUsernameAuth(), data);
    }

    public static final int HEADER = 0xa0c;
    private String transactionHash;
    private boolean isRegistered;

    public ResponseStartUsernameAuth(String transactionHash, boolean isRegistered) {
        this.transactionHash = transactionHash;
        this.isRegistered = isRegistered;
    }

    public ResponseStartUsernameAuth() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.isRegistered = values.getBool(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Only the hash is checked for null; the flag is a primitive boolean, so it is always
        // written, and it is false when it was never set.
        if (this.transactionHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.transactionHash);
        writer.writeBool(2, this.isRegistered);
    }

    public int getHeaderKey() {
        return HEADER;
    }

    public String getTransactionHash() {
        return this.transactionHash;
    }

    /**
     * Without this annotation Jackson would derive the name registered from the is-prefixed
     * getter; the annotation keeps the JSON key as isRegistered.
     */
    @JsonProperty("isRegistered")
    public boolean isRegistered() {
        return this.isRegistered;
    }

    public String toString() {
        String res = "tuple StartUsernameAuth{";
        res += "}";
        return res;
    }
}
