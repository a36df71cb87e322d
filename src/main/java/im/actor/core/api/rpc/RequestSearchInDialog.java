/*
 * Encodes an in-conversation text search as five tagged fields. peer and query are required, and
 * parentId is optional, which narrows the search to one thread. offset and limit are always sent
 * as ints. parse reads the same tags back, and fromBytes and HEADER tie the record to the framing
 * code.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Finds the messages of the conversation (of one thread with parentId) whose text holds the query.
 */
public class RequestSearchInDialog extends Request<ResponseSearchInDialog> {

    public static final int HEADER = 0x5ce;
    public static RequestSearchInDialog fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestSearchInDialog(), data);
    }

    private ApiOutPeer peer;
    /**
     * A boxed Long so that absence can be told apart from zero; null means the whole conversation
     * is searched and tag 2 is not written.
     */
    private Long parentId;
    private String query;
    /**
     * offset and limit are primitives, so both are always written, zero included.
     */
    private int offset;
    private int limit;

    public RequestSearchInDialog(ApiOutPeer peer, Long parentId, String query, int offset, int limit) {
        this.peer = peer;
        this.parentId = parentId;
        this.query = query;
        this.offset = offset;
        this.limit = limit;
    }

    public RequestSearchInDialog() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public String getQuery() {
        return this.query;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLimit() {
        return this.limit;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        // optLong leaves parentId null when tag 2 is missing, in step with serialize, which skips
        // it for null.
        this.parentId = values.optLong(2);
        this.query = values.getString(3);
        this.offset = values.getInt(4);
        this.limit = values.getInt(5);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        // Only a non-null parentId is unboxed and written; writeLong on a null would fail on
        // unboxing.
        if (this.parentId != null) {
            writer.writeLong(2, this.parentId);
        }
        // query is required; a null one throws IOException after tags 1 and 2 have already been
        // written.
        if (this.query == null) {
            throw new IOException();
        }
        writer.writeString(3, this.query);
        writer.writeInt(4, this.offset);
        writer.writeInt(5, this.limit);
    }

    @Override
    public String toString() {
        String res = "rpc SearchInDialog{";
        res += "peer=" + this.peer;
        res += ", parentId=" + this.parentId;
        res += ", query=" + this.query;
        res += ", offset=" + this.offset;
        res += ", limit=" + this.limit;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
