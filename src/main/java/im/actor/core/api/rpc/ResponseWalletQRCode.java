/*
 * Holds the QR code string from a wallet QR code response and moves it through Bser field tag 1 in
 * both directions. Decoding runs fromBytes, then Bser.parse, then parse; encoding goes through
 * serialize, which refuses a missing value.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletQRCode extends Response {

    public static ResponseWalletQRCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletQRCode(), data);
    }

    public static final int HEADER = 0x96;
    private String qrCode;

    public ResponseWalletQRCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public ResponseWalletQRCode() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.qrCode = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null qrCode, as left by the empty constructor before parse runs, makes serialize throw
        // before the writer receives anything.
        if (this.qrCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.qrCode);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public String toString() {
        String res = "tuple WalletQRCode{";
        res += "}";
        return res;
    }
}
