/*
 * Holds the reference string from a wallet transfer to a bank account, stored under Bser field tag
 * 1 in both directions. fromBytes lets Bser.parse fill a blank instance via parse, and serialize
 * writes the value back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletTransferToBank extends Response {

    public static ResponseWalletTransferToBank fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletTransferToBank(), data);
    }

    public static final int HEADER = 0xaa;
    private String reference;

    public ResponseWalletTransferToBank(String reference) {
        this.reference = reference;
    }

    public ResponseWalletTransferToBank() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // serialize needs a non-null reference; an unparsed instance from the empty constructor
        // fails here with an IOException and writes nothing.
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
        // Shows the type name only, with no reference value.
        String res = "tuple WalletTransferToBank{";
        res += "}";
        return res;
    }
}
