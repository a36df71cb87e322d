/*
 * Carries the load-members call as a tagged binary record. The constructor or parse fills its five
 * fields, and serialize writes them under tags 1 to 5. getHeaderKey returns HEADER, the key this
 * request type is known by. fromBytes builds an empty instance and lets Bser.parse fill it through
 * parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A page of at most limit members of the group, from the cursor next (the first page without
 * one), whose names contain query when it is set; with isBlocked the users blocked from the group,
 * all in one page, instead.
 */
public class RequestLoadMembers extends Request<ResponseLoadMembers> {

    public static final int HEADER = 0xb43;
    /**
     * Decodes bytes by handing a blank instance to Bser.parse, which fills it through parse; the
     * no-argument constructor exists for this path.
     */
    public static RequestLoadMembers fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestLoadMembers(), data);
    }

    private ApiGroupOutPeer groupPeer;
    private int limit;
    /**
     * Cursor taken from an earlier page. Null asks for the first page, and the field is then left
     * out of the encoding.
     */
    private byte[] next;
    private String query;
    private boolean isBlocked;

    public RequestLoadMembers(ApiGroupOutPeer groupPeer, int limit, byte[] next, String query, boolean isBlocked) {
        this.groupPeer = groupPeer;
        this.limit = limit;
        this.next = next;
        this.query = query;
        this.isBlocked = isBlocked;
    }

    public RequestLoadMembers() {

    }

    public ApiGroupOutPeer getGroupPeer() {
        return groupPeer;
    }

    public int getLimit() {
        return limit;
    }

    public byte[] getNext() {
        return next;
    }

    public String getQuery() {
        return query;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupPeer = values.getObj(1, new ApiGroupOutPeer());
        this.limit = values.getInt(2);
        // Tags 3 and 4 are read with opt readers, in step with serialize, which writes them only
        // when non-null; an absent tag leaves the field null.
        this.next = values.optBytes(3);
        this.query = values.optString(4);
        this.isBlocked = values.getBool(5);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // groupPeer is required: a null one fails the encoding with an IOException before any
        // field is written.
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
        writer.writeInt(2, this.limit);
        if (this.next != null) {
            writer.writeBytes(3, this.next);
        }
        if (this.query != null) {
            writer.writeString(4, this.query);
        }
        // isBlocked is always written, so false is sent explicitly rather than omitted.
        writer.writeBool(5, this.isBlocked);
    }

    @Override
    public String toString() {
        String res = "rpc LoadMembers{";
        res += "groupPeer=" + this.groupPeer;
        res += ", limit=" + this.limit;
        res += ", query=" + this.query;
        res += ", isBlocked=" + this.isBlocked;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
