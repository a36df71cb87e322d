/*
 * Carries a request for a page of one conversation's history. It holds the peer, a starting date,
 * a load direction and a limit, plus filters: parent ids, included and excluded data types,
 * archive-only, child loading and random ids. parse and serialize map these to fields 1 through 10
 * in the same order, so a new field needs a new number in both. Only peer and loadMode are checked
 * for null; the rest are primitives or lists written without checks. fromBytes decodes into an
 * empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiListLoadMode;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

/**
 * A page of the conversation's history from the date: older messages (BACKWARD), newer ones
 * (FORWARD) or both; the lists narrow it (empty: no filter).
 */
public class RequestLoadHistory extends Request<ResponseLoadHistory> {

    public static final int HEADER = 0x5c4;
    public static RequestLoadHistory fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestLoadHistory(), data);
    }

    private ApiOutPeer peer;
    private long date;
    /**
     * The enum travels as an int: serialize writes loadMode.getValue() and parse maps it back with
     * ApiListLoadMode.parse, so each constant's number must stay the same for encoded requests to
     * read back.
     */
    private ApiListLoadMode loadMode;
    private int limit;
    private List<Long> parentIds;
    private List<String> dataTypes;
    private List<String> notDataTypes;
    /**
     * justArchive and loadChildren are booleans under fields 8 and 9, and an instance from the
     * empty constructor sends false for both unless parse sets them.
     */
    private boolean justArchive;
    private boolean loadChildren;
    /**
     * randomIds is the last field, number 10, and is a list of 64-bit ids like parentIds.
     */
    private List<Long> randomIds;

    public RequestLoadHistory(ApiOutPeer peer, long date, ApiListLoadMode loadMode, int limit, List<Long> parentIds, List<String> dataTypes, List<String> notDataTypes, boolean justArchive, boolean loadChildren, List<Long> randomIds) {
        this.peer = peer;
        this.date = date;
        this.loadMode = loadMode;
        this.limit = limit;
        this.parentIds = parentIds;
        this.dataTypes = dataTypes;
        this.notDataTypes = notDataTypes;
        this.justArchive = justArchive;
        this.loadChildren = loadChildren;
        this.randomIds = randomIds;
    }

    public RequestLoadHistory() {

    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    public long getDate() {
        return this.date;
    }

    public ApiListLoadMode getLoadMode() {
        return this.loadMode;
    }

    public int getLimit() {
        return this.limit;
    }

    public List<Long> getParentIds() {
        return this.parentIds;
    }

    public List<String> getDataTypes() {
        return this.dataTypes;
    }

    public List<String> getNotDataTypes() {
        return this.notDataTypes;
    }

    public boolean isJustArchive() {
        return this.justArchive;
    }

    public boolean isLoadChildren() {
        return this.loadChildren;
    }

    public List<Long> getRandomIds() {
        return this.randomIds;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        this.date = values.getLong(2);
        // Reads the raw int and converts it. What happens with a number the enum does not know is
        // left to ApiListLoadMode.parse.
        this.loadMode = ApiListLoadMode.parse(values.getInt(3));
        this.limit = values.getInt(4);
        this.parentIds = values.getRepeatedLong(5);
        this.dataTypes = values.getRepeatedString(6);
        this.notDataTypes = values.getRepeatedString(7);
        this.justArchive = values.getBool(8);
        this.loadChildren = values.getBool(9);
        this.randomIds = values.getRepeatedLong(10);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null peer or loadMode throws an IOException. For a null loadMode, the peer and the
        // date have already been written when the check fails.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.date);
        if (this.loadMode == null) {
            throw new IOException();
        }
        writer.writeInt(3, this.loadMode.getValue());
        writer.writeInt(4, this.limit);
        // The four lists get no null check here, unlike peer and loadMode.
        writer.writeRepeatedLong(5, this.parentIds);
        writer.writeRepeatedString(6, this.dataTypes);
        writer.writeRepeatedString(7, this.notDataTypes);
        writer.writeBool(8, this.justArchive);
        writer.writeBool(9, this.loadChildren);
        writer.writeRepeatedLong(10, this.randomIds);
    }

    @Override
    public String toString() {
        String res = "rpc LoadHistory{";
        res += "peer=" + this.peer;
        res += ", date=" + this.date;
        res += ", loadMode=" + this.loadMode;
        res += ", limit=" + this.limit;
        res += ", parentIds=" + this.parentIds;
        res += ", dataTypes=" + this.dataTypes;
        res += ", notDataTypes=" + this.notDataTypes;
        res += ", justArchive=" + this.justArchive;
        res += ", loadChildren=" + this.loadChildren;
        res += ", randomIds=" + this.randomIds;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
