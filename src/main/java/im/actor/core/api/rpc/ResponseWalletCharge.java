/*
 * Carries the payment URL returned for a wallet charge and converts it to and from Bser bytes
 * under field tag 1. fromBytes hands an empty instance to Bser.parse, which fills it through
 * parse. serialize writes the same tag back, so the two directions stay symmetric.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletCharge extends Response {

    public static ResponseWalletCharge fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletCharge(), data);
    }

    public static final int HEADER = 0x88;
    private String paymentUrl;

    public ResponseWalletCharge(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public ResponseWalletCharge() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.paymentUrl = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // An instance made with the no-argument constructor and never parsed has no URL, so
        // serialize throws before anything is written.
        if (this.paymentUrl == null) {
            throw new IOException();
        }
        writer.writeString(1, this.paymentUrl);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    @Override
    public String toString() {
        // The text names the type only; the URL is not included.
        String res = "tuple WalletCharge{";
        res += "}";
        return res;
    }
}
