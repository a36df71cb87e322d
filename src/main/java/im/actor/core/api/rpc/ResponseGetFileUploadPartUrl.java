/*
 * Holds one URL string under Bser id 1, read by parse after fromBytes and written by serialize.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGetFileUploadPartUrl extends Response {

    public static final int HEADER = 0x8d;
    public static ResponseGetFileUploadPartUrl fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetFileUploadPartUrl(), data);
    }

    private String url;

    public ResponseGetFileUploadPartUrl(String url) {
        this.url = url;
    }

    public ResponseGetFileUploadPartUrl() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.url = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The URL is required: a null value makes serialize throw IOException before writing
        // anything.
        if (this.url == null) {
            throw new IOException();
        }
        writer.writeString(1, this.url);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    /**
     * Returns whatever parse stored from id 1, or the constructor argument.
     */
    public String getUrl() {
        return this.url;
    }

    @Override
    public String toString() {
        // Only the type name appears; the URL is not included.
        String res = "";
        res += "tuple GetFileUploadPartUrl{" + "}";
        return res;
    }
}
