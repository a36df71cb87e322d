/*
 * Carries a page window, an optional account number and a sort direction as a request answered
 * with ResponseWalletTransactions. offset, limit and ascending are primitives that are always read
 * and written. accountNumber is read with optString and written only when non-null. The ascending
 * accessor has no get prefix, so a Jackson JsonProperty annotation gives it its JSON property
 * name.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletTransactions extends Request<ResponseWalletTransactions> {

    public static final int HEADER = 0x9d;
    public static RequestWalletTransactions fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletTransactions(), data);
    }

    private long offset;
    private long limit;
    private String accountNumber;
    private boolean ascending;

    public RequestWalletTransactions(long offset, long limit, String accountNumber, boolean ascending) {
        this.offset = offset;
        this.limit = limit;
        this.accountNumber = accountNumber;
        this.ascending = ascending;
    }

    public RequestWalletTransactions() {

    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("ascending")
    public boolean ascending() {
        return ascending;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Fields are not handled in numeric order: accountNumber uses field 5 and ascending uses
        // field 3. When editing, keep each number paired with the same value in both parse and
        // serialize.
        this.offset = values.getLong(1);
        this.limit = values.getLong(2);
        this.accountNumber = values.optString(5);
        this.ascending = values.getBool(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Offset and limit are written even when zero, since primitives have no unset state.
        writer.writeLong(1, this.offset);
        writer.writeLong(2, this.limit);
        if (this.accountNumber != null) {
            writer.writeString(5, this.accountNumber);
        }
        // ascending is a primitive boolean, so false is always written explicitly rather than left
        // out.
        writer.writeBool(3, this.ascending);
    }

    @Override
    public String toString() {
        String res = "rpc WalletTransactions{";
        res += "offset=" + offset;
        res += ", limit=" + limit;
        res += ", accountNumber=" + accountNumber;
        res += ", ascending=" + ascending;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
