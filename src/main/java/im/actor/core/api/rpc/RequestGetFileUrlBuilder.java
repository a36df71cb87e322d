/*
 * A request with no fields that asks for the file URL builder: parse reads nothing and serialize
 * writes nothing, so every instance encodes alike. fromBytes still returns an empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Asks for what builds the download URLs of files: a base URL and a signing secret.
 */
public class RequestGetFileUrlBuilder extends Request<ResponseGetFileUrlBuilder> {

    public static final int HEADER = 0xa13;
    public static RequestGetFileUrlBuilder fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetFileUrlBuilder(), data);
    }

    public RequestGetFileUrlBuilder() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    /**
     * Nothing to write; the base URL and secret named in the class javadoc come back in the
     * response, not in this request.
     */
    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        String res = "rpc GetFileUrlBuilder{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
