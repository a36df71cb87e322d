/*
 * Looks up one wallet transaction by a string reference sent under field 1. fromBytes decodes
 * bytes into an empty instance, parse reads the reference, and serialize writes it back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetWalletTransaction extends Request<ResponseGetWalletTransaction> {

    public static final int HEADER = 0xab;
    public static RequestGetWalletTransaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetWalletTransaction(), data);
    }

    private String reference;

    public RequestGetWalletTransaction(String reference) {
        this.reference = reference;
    }

    public RequestGetWalletTransaction() {

    }

    public String getReference() {
        return reference;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null reference fails serialization with an IOException. The empty constructor leaves
        // the reference null until parse or the other constructor sets it.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
    }

    @Override
    public String toString() {
        String res = "rpc GetWalletTransaction{";
        res += "reference=" + this.reference;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
