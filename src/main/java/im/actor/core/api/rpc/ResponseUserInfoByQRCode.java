/*
 * Carries a reply with one full name string in Bser field 1; fromBytes fills an empty instance
 * through parse, and serialize writes the name back under the same number.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseUserInfoByQRCode extends Response {

    public static ResponseUserInfoByQRCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseUserInfoByQRCode(), data);
    }

    public static final int HEADER = 0x9a;
    private String fullName;

    public ResponseUserInfoByQRCode(String fullName) {
        this.fullName = fullName;
    }

    public ResponseUserInfoByQRCode() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.fullName = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The name must be set before encoding; a null name aborts with an IOException and nothing
        // is written.
        if (this.fullName == null) {
            throw new IOException();
        }
        writer.writeString(1, this.fullName);
    }

    public String getFullName() {
        return this.fullName;
    }

    public int getHeaderKey() {
        return HEADER;
    }

    public String toString() {
        // Only the type label is printed, so the name never appears in this text.
        String res = "tuple UserInfoByQRCode{";
        res += "}";
        return res;
    }
}
