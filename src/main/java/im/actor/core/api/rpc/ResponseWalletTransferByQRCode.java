/*
 * Carries a reference string returned after a wallet transfer by QR code, read from and written to
 * Bser field tag 1. fromBytes passes a fresh instance to Bser.parse, which calls parse to set the
 * reference.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletTransferByQRCode extends Response {

    public static ResponseWalletTransferByQRCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletTransferByQRCode(), data);
    }

    public static final int HEADER = 0x98;
    private String reference;

    public ResponseWalletTransferByQRCode(String reference) {
        this.reference = reference;
    }

    public ResponseWalletTransferByQRCode() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // serialize requires a reference; an instance built by the empty constructor and never
        // parsed throws IOException here, before the writer receives anything.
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
        // Only the type name appears; the reference value is left out.
        String res = "tuple WalletTransferByQRCode{";
        res += "}";
        return res;
    }
}
