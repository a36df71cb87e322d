/*
 * Carries four required values in fields 1 to 4: groupId as a long, and name, currencyCode and
 * description as strings. serialize writes them in field order and checks each string just before
 * writing it. So a null description throws after the first three fields are already written. parse
 * reads the same field numbers back with no checks, and toString lists all four.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Opens a wallet account that belongs to the group groupId.
 */
public class RequestCreateThirdAccount extends Request<ResponseCreateThirdAccount> {

    public static final int HEADER = 0xd75;
    public static RequestCreateThirdAccount fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCreateThirdAccount(), data);
    }

    /**
     * A primitive, so it is always written; 0 is sent if the empty constructor was used and parse
     * never ran.
     */
    private long groupId;
    private String name;
    private String currencyCode;
    private String description;

    public RequestCreateThirdAccount(long groupId, String name, String currencyCode, String description) {
        this.groupId = groupId;
        this.name = name;
        this.currencyCode = currencyCode;
        this.description = description;
    }

    public RequestCreateThirdAccount() {

    }

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // These field numbers must stay equal to those in serialize, or a round trip through bytes
        // swaps or loses values.
        this.groupId = values.getLong(1);
        this.name = values.getString(2);
        this.currencyCode = values.getString(3);
        this.description = values.getString(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.groupId);
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(2, this.name);
        if (this.currencyCode == null) {
            throw new IOException();
        }
        writer.writeString(3, this.currencyCode);
        // description is required like the other strings; an empty string passes this check and
        // only null fails.
        if (this.description == null) {
            throw new IOException();
        }
        writer.writeString(4, this.description);
    }

    @Override
    public String toString() {
        String res = "rpc CreateThirdAccount{";
        res += "groupId=" + this.groupId;
        res += ", name=" + this.name;
        res += ", currencyCode=" + this.currencyCode;
        res += ", description=" + this.description;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
