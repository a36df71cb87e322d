/*
 * Carries a transaction hash and a code as a request answered with ResponseAuth. Both strings are
 * required and use fields 1 and 2 in parse and serialize. fromBytes fills a fresh instance through
 * Bser.parse, and getHeaderKey returns HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestValidateCode extends Request<ResponseAuth> {

    public static final int HEADER = 0xbd;
    public static RequestValidateCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestValidateCode(), data);
    }

    private String transactionHash;
    private String code;

    public RequestValidateCode(String transactionHash, String code) {
        this.transactionHash = transactionHash;
        this.code = code;
    }

    public RequestValidateCode() {

    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public String getCode() {
        return code;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.code = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each field is checked just before it is written, so a null code throws IOException only
        // after field 1 has already gone to the writer.
        if (this.transactionHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.transactionHash);
        if (this.code == null) {
            throw new IOException();
        }
        writer.writeString(2, this.code);
    }

    @Override
    public String toString() {
        // No field values are printed, so neither the hash nor the code shows up in this output.
        String res = "rpc ValidateCode{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
