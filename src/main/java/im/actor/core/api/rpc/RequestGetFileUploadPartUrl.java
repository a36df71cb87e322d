/*
 * Asks for the URL of one part of an upload, giving the part's number, its size and an upload key
 * held as bytes. The fields go under 1, 2 and 3 in the same order in parse and serialize.
 * fromBytes decodes into an empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;

public class RequestGetFileUploadPartUrl extends Request<ResponseGetFileUploadPartUrl> {

    public static final int HEADER = 0x8c;
    public static RequestGetFileUploadPartUrl fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetFileUploadPartUrl(), data);
    }

    /**
     * Part number and size are plain ints that nothing here checks for being positive or in range;
     * a partSize of 0, for example, is written as is.
     */
    private int partNumber;
    private int partSize;
    private byte[] uploadKey;

    public RequestGetFileUploadPartUrl(int partNumber, int partSize, byte[] uploadKey) {
        this.partNumber = partNumber;
        this.partSize = partSize;
        this.uploadKey = uploadKey;
    }

    public RequestGetFileUploadPartUrl() {

    }

    public int getPartNumber() {
        return partNumber;
    }

    public int getPartSize() {
        return partSize;
    }

    public byte[] getUploadKey() {
        return uploadKey;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.partNumber = values.getInt(1);
        this.partSize = values.getInt(2);
        this.uploadKey = values.getBytes(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.partNumber);
        writer.writeInt(2, this.partSize);
        // The key is required, and a null one throws only after both ints have been written.
        if (this.uploadKey == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.uploadKey);
    }

    @Override
    public String toString() {
        String res = "rpc GetFileUploadPartUrl{";
        res += "partNumber=" + this.partNumber;
        res += ", partSize=" + this.partSize;
        // Uses the compact form of the key, since printing the array directly would show only its
        // identity.
        res += ", uploadKey=" + Utils.byteArrayToStringCompact(this.uploadKey);
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
