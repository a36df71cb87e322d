/*
 * Carries a national code and a birth date, both as plain strings, as a request answered with
 * ResponseWalletStartAuthentication. Both are required: parse reads fields 1 and 2 with getString,
 * and serialize writes them in that order, throwing IOException for a null value. The birth date
 * is not parsed or checked for format here, and fromBytes fills a fresh instance through
 * Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletStartAuthentication extends Request<ResponseWalletStartAuthentication> {

    public static final int HEADER = 0x6d;
    public static RequestWalletStartAuthentication fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletStartAuthentication(), data);
    }

    private String nationalCode;
    private String birthDate;

    public RequestWalletStartAuthentication(String nationalCode, String birthDate) {
        this.nationalCode = nationalCode;
        this.birthDate = birthDate;
    }

    public RequestWalletStartAuthentication() {

    }

    public String getNationalCode() {
        return nationalCode;
    }

    public String getBirthDate() {
        return birthDate;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.nationalCode = values.getString(1);
        this.birthDate = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.nationalCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.nationalCode);
        // A null birthDate throws only after the national code has already been written to field
        // 1.
        if (this.birthDate == null) {
            throw new IOException();
        }
        writer.writeString(2, this.birthDate);
    }

    @Override
    public String toString() {
        // Both values are printed unmasked, exactly as stored.
        String res = "rpc WalletStartAuthentication{";
        res += "nationalCode=" + nationalCode;
        res += ", birthDate=" + birthDate;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
