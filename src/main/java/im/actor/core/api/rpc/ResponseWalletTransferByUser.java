/*
 * Holds the reference string from a wallet transfer to a user, kept at Bser field tag 1 for both
 * parsing and serializing. Decoding starts at fromBytes, which gives Bser.parse an empty instance
 * to fill through parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletTransferByUser extends Response {

    public static ResponseWalletTransferByUser fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletTransferByUser(), data);
    }

    public static final int HEADER = 0x9c;
    private String reference;

    public ResponseWalletTransferByUser(String reference) {
        this.reference = reference;
    }

    public ResponseWalletTransferByUser() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A reference that was never set, as with the no-argument constructor, stops serialization
        // with an IOException before tag 1 is written.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        // Prints the type name alone, without the reference.
        String res = "tuple WalletTransferByUser{";
        res += "}";
        return res;
    }
}
