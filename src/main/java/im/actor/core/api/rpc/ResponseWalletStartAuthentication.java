/*
 * Wraps a single boolean status from a wallet start-authentication reply, stored at Bser field tag
 * 1. Unlike the string responses, serialize has no null check because the field is a primitive, so
 * an unparsed instance simply writes false.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletStartAuthentication extends Response {

    public static ResponseWalletStartAuthentication fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletStartAuthentication(), data);
    }

    public static final int HEADER = 0x42;
    private boolean status;

    public ResponseWalletStartAuthentication(boolean status) {
        this.status = status;
    }

    public ResponseWalletStartAuthentication() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.status = values.getBool(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBool(1, this.status);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }


    /**
     * Jackson picks this accessor up under the JSON name status, because the method name has no
     * get prefix.
     */
    @JsonProperty("status")
    public boolean status() {
        return this.status;
    }

    @Override
    public String toString() {
        // The text names the type only; the status value is not included.
        String res = "tuple WalletStartAuthentication{";
        res += "}";
        return res;
    }
}
