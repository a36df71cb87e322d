/*
 * Wraps the upload key as raw bytes in field 1. The one-argument constructor, or fromBytes with
 * parse, sets it, and serialize requires it. toString prints it in compact byte form rather than
 * as the array's identity string.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;

/**
 * Ends an upload: the parts sent under the upload key become one file.
 */
public class RequestCommitFileUpload extends Request<ResponseCommitFileUpload> {

    public static final int HEADER = 0x7a;
    public static RequestCommitFileUpload fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCommitFileUpload(), data);
    }

    /**
     * The constructor stores the caller's array reference without copying it, so changes to that
     * array after construction show up in what serialize writes.
     */
    private byte[] uploadKey;

    public RequestCommitFileUpload(byte[] uploadKey) {
        this.uploadKey = uploadKey;
    }

    public RequestCommitFileUpload() {

    }

    public byte[] getUploadKey() {
        return uploadKey;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.uploadKey = values.getBytes(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Without a key, field 1 cannot be written, so encoding fails with an IOException before
        // anything is written.
        if (this.uploadKey == null) {
            throw new IOException();
        }
        writer.writeBytes(1, this.uploadKey);
    }

    @Override
    public String toString() {
        String res = "rpc CommitFileUpload{";
        res += "uploadKey=" + Utils.byteArrayToStringCompact(this.uploadKey);
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
