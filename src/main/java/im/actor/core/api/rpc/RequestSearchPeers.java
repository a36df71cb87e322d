/*
 * Encodes a peer search as a single required string under tag 1. fromBytes and parse decode it,
 * and HEADER identifies it.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Finds peers by a query such as @username; the users and groups found come back as
 * referenced entities.
 */
public class RequestSearchPeers extends Request<ResponseGetReferencedEntitites> {

    public static final int HEADER = 0xe7;
    public static RequestSearchPeers fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestSearchPeers(), data);
    }

    /**
     * The search text, kept as given.
     */
    private String query;

    public RequestSearchPeers(String query) {
        this.query = query;
    }

    public RequestSearchPeers() {

    }

    public String getQuery() {
        return query;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Tag 1 is read as required, in step with serialize, which refuses a null query.
        this.query = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // With query the only field, a null one throws IOException and nothing is written.
        if (this.query == null) {
            throw new IOException();
        }
        writer.writeString(1, this.query);
    }

    @Override
    public String toString() {
        String res = "rpc SearchPeers{";
        res += "query=" + this.query;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
