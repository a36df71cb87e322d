/*
 * Carries one currency code as a request answered with ResponseWalletQRCode. fromBytes fills a
 * fresh instance through Bser.parse, which reads the code from field 1, and serialize writes it
 * back to field 1. getHeaderKey returns HEADER as this request's key.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletQRCode extends Request<ResponseWalletQRCode> {

    public static final int HEADER = 0x95;
    public static RequestWalletQRCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletQRCode(), data);
    }

    private String currencyCode;

    public RequestWalletQRCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public RequestWalletQRCode() {

    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.currencyCode = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The currency code is required, so null throws IOException and nothing is written. An
        // empty string is not rejected here.
        if (this.currencyCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.currencyCode);
    }

    @Override
    public String toString() {
        String res = "rpc WalletQRCode{";
        res += "currencyCode=" + currencyCode;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
