/*
 * Looks up information for a QR code by a string reference sent under field number 1. fromBytes
 * decodes into an empty instance through parse, and serialize writes the reference back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetInfoByQrCode extends Request<ResponseGetInfoByQrCode> {

    public static final int HEADER = 0xd70;
    public static RequestGetInfoByQrCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetInfoByQrCode(), data);
    }

    private String reference;

    public RequestGetInfoByQrCode(String reference) {
        this.reference = reference;
    }

    public RequestGetInfoByQrCode() {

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
        // Only null is refused here, with an IOException before anything is written; the content
        // of the string is not checked.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
    }

    @Override
    public String toString() {
        String res = "rpc GetInfoByQrCode{";
        res += "reference=" + this.reference;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
