/*
 * Requests a page of conversations, given a date bound under field 1 and a limit under field 2.
 * fromBytes decodes into an empty instance. serialize writes both values back with no null checks,
 * since both are primitives.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The user's conversations, newest first, older than minDate (0: from the newest).
 */
public class RequestLoadDialogs extends Request<ResponseLoadDialogs> {

    public static final int HEADER = 0x5c7;
    public static RequestLoadDialogs fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestLoadDialogs(), data);
    }

    private long minDate;
    /**
     * limit is an int with no range check here, so 0 or a negative value is sent as is.
     */
    private int limit;

    public RequestLoadDialogs(long minDate, int limit) {
        this.minDate = minDate;
        this.limit = limit;
    }

    public RequestLoadDialogs() {

    }

    public long getMinDate() {
        return this.minDate;
    }

    public int getLimit() {
        return this.limit;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.minDate = values.getLong(1);
        this.limit = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.minDate);
        writer.writeInt(2, this.limit);
    }

    @Override
    public String toString() {
        String res = "rpc LoadDialogs{";
        res += "minDate=" + this.minDate;
        res += ", limit=" + this.limit;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
