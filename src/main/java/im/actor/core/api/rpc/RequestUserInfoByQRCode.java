/*
 * Carries a single QR code string as a request whose reply type is ResponseUserInfoByQRCode.
 * fromBytes builds an empty instance with the no-argument constructor and hands it, with the raw
 * bytes, to Bser.parse, which fills qrCode through parse. serialize writes the same string back
 * under field 1, and getHeaderKey returns HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestUserInfoByQRCode extends Request<ResponseUserInfoByQRCode> {

    public static final int HEADER = 0x99;
    public static RequestUserInfoByQRCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestUserInfoByQRCode(), data);
    }

    private String qrCode;

    public RequestUserInfoByQRCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public RequestUserInfoByQRCode() {

    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.qrCode = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // qrCode is required, so a null value makes serialize throw IOException before anything is
        // written; an empty string is not rejected here.
        if (this.qrCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.qrCode);
    }

    @Override
    public String toString() {
        String res = "rpc UserInfoByQRCode{";
        res += "qrCode=" + qrCode;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
