/*
 * Asks for an upload URL and sends only the file's expected size, as an int under field number 1.
 * fromBytes decodes into an empty instance, and serialize writes the size back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestGetFileUploadUrl extends Request<ResponseGetFileUploadUrl> {

    public static final int HEADER = 0x78;
    public static RequestGetFileUploadUrl fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetFileUploadUrl(), data);
    }

    /**
     * As an int, the size can be at most 2147483647, and nothing here checks that it is positive.
     */
    private int expectedSize;

    public RequestGetFileUploadUrl(int expectedSize) {
        this.expectedSize = expectedSize;
    }

    public RequestGetFileUploadUrl() {

    }

    public int getExpectedSize() {
        return expectedSize;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.expectedSize = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.expectedSize);
    }

    @Override
    public String toString() {
        String res = "rpc GetFileUploadUrl{";
        res += "expectedSize=" + this.expectedSize;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
