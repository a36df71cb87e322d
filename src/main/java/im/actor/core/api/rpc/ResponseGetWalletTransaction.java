/*
 * Carries a state code and a reference string from a wallet-transaction reply and converts them to
 * and from Bser data. The two values live in fields 10 and 8, not 1 and 2. parse reads field 10
 * then field 8, and serialize writes them in that same order. fromBytes decodes raw bytes by
 * running parse on a blank instance through Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGetWalletTransaction extends Response {

    public static ResponseGetWalletTransaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetWalletTransaction(), data);
    }

    public static final int HEADER = 0xac;
    private String stateCode;
    private String reference;

    public ResponseGetWalletTransaction(String stateCode, String reference) {
        this.stateCode = stateCode;
        this.reference = reference;
    }

    public ResponseGetWalletTransaction() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // These field numbers must stay equal to those in serialize, or a round trip would put
        // each value under a different tag.
        this.stateCode = values.getString(10);
        this.reference = values.getString(8);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Both strings are required. A null stateCode throws IOException before anything is
        // written, while a null reference throws after field 10 has already been written.
        if (this.stateCode == null) {
            throw new IOException();
        }
        writer.writeString(10, this.stateCode);
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(8, this.reference);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getReference() {
        return this.reference;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    @Override
    public String toString() {
        String res = "tuple GetWalletTransaction{";
        res += "}";
        return res;
    }
}
