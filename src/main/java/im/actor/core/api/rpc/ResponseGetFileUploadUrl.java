/*
 * Pairs a URL string (Bser id 1) with an upload key byte array (id 2). parse fills both after
 * fromBytes, and serialize writes both in the same id order.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGetFileUploadUrl extends Response {

    public static final int HEADER = 0x79;
    public static ResponseGetFileUploadUrl fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetFileUploadUrl(), data);
    }

    private String url;
    private byte[] uploadKey;

    public ResponseGetFileUploadUrl(String url, byte[] uploadKey) {
        this.url = url;
        this.uploadKey = uploadKey;
    }

    public ResponseGetFileUploadUrl() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.url = values.getString(1);
        this.uploadKey = values.getBytes(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Both fields are required. A null url throws before anything is written, while a null
        // uploadKey throws only after id 1 has already gone to the writer.
        if (this.url == null) {
            throw new IOException();
        }
        writer.writeString(1, this.url);
        if (this.uploadKey == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.uploadKey);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    /**
     * Hands out the stored array, not a copy.
     */
    public byte[] getUploadKey() {
        return this.uploadKey;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public String toString() {
        // Prints the type name without the url or key.
        String res = "";
        res += "tuple GetFileUploadUrl{" + "}";
        return res;
    }
}
