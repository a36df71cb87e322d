/*
 * Decodes the result of committing an upload, a single required ApiFileLocation under tag 1.
 * fromBytes builds it through Bser.parse, and serialize writes the same single tag back.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiFileLocation;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Where the committed file is stored.
 */
public class ResponseCommitFileUpload extends Response {

    public static final int HEADER = 0x7d;
    public static ResponseCommitFileUpload fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCommitFileUpload(), data);
    }

    private ApiFileLocation uploadedFileLocation;

    public ResponseCommitFileUpload(ApiFileLocation uploadedFileLocation) {
        this.uploadedFileLocation = uploadedFileLocation;
    }

    public ResponseCommitFileUpload() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Decodes tag 1 into a new ApiFileLocation, which getUploadedFileLocation then returns.
        this.uploadedFileLocation = values.getObj(1, new ApiFileLocation());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The location is required; without it serialize throws IOException and writes no tag.
        if (this.uploadedFileLocation == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.uploadedFileLocation);
    }

    @Override
    public String toString() {
        // The label says tuple rather than rpc, as every response class here does.
        String res = "tuple CommitFileUpload{";
        res += "uploadedFileLocation=" + this.uploadedFileLocation;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiFileLocation getUploadedFileLocation() {
        return this.uploadedFileLocation;
    }
}
