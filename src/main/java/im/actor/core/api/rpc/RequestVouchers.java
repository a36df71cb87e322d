/*
 * Carries paging and filter values for a voucher listing request answered with ResponseVouchers.
 * offset and limit are primitive longs that parse and serialize always handle. The five filters
 * are nullable: parse reads them with optString or optLong, and serialize writes them only when
 * non-null, so an unset filter is simply left out. fromBytes fills a fresh instance through
 * Bser.parse, and getHeaderKey returns HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestVouchers extends Request<ResponseVouchers> {

    public static final int HEADER = 0xff;
    public static RequestVouchers fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestVouchers(), data);
    }

    /**
     * Paging window for the listing. Neither value is checked here, so zero or negative numbers
     * pass through as given.
     */
    private long offset;
    private long limit;
    private String reference;
    private String name;
    /**
     * Boxed Long, so null can stand for an unset bound; a set value is written to field 5 or 6 as
     * a plain long. Nothing here checks that the from bound is not after the to bound.
     */
    private Long fromCreateDate;
    private Long toCreateDate;
    private String accountNumber;

    public RequestVouchers(long offset, long limit, String reference, String name, Long fromCreateDate, Long toCreateDate, String accountNumber) {
        this.offset = offset;
        this.limit = limit;
        this.reference = reference;
        this.name = name;
        this.fromCreateDate = fromCreateDate;
        this.toCreateDate = toCreateDate;
        this.accountNumber = accountNumber;
    }

    public RequestVouchers() {

    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    public String getReference() {
        return reference;
    }

    public String getName() {
        return name;
    }

    public Long getFromCreateDate() {
        return fromCreateDate;
    }

    public Long getToCreateDate() {
        return toCreateDate;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.offset = values.getLong(1);
        this.limit = values.getLong(2);
        this.reference = values.optString(3);
        this.name = values.optString(4);
        this.fromCreateDate = values.optLong(5);
        this.toCreateDate = values.optLong(6);
        this.accountNumber = values.optString(7);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Offset and limit have no null state and are always written, even when zero.
        writer.writeLong(1, this.offset);
        writer.writeLong(2, this.limit);
        // Worked example: new RequestVouchers(0, 20, null, "a", null, null, null) writes fields 1,
        // 2 and 4 only, because the null optional fields are skipped.
        if (this.reference != null) {
            writer.writeString(3, this.reference);
        }
        if (this.name != null) {
            writer.writeString(4, this.name);
        }
        if (this.fromCreateDate != null) {
            writer.writeLong(5, this.fromCreateDate);
        }
        if (this.toCreateDate != null) {
            writer.writeLong(6, this.toCreateDate);
        }
        if (this.accountNumber != null) {
            writer.writeString(7, this.accountNumber);
        }
    }

    @Override
    public String toString() {
        // Prints every field, with unset filters shown as the text null through Java string
        // concatenation.
        String res = "rpc Vouchers{";
        res += "offset=" + offset;
        res += ", limit=" + limit;
        res += ", reference=" + reference;
        res += ", name=" + name;
        res += ", fromCreateDate=" + fromCreateDate;
        res += ", toCreateDate=" + toCreateDate;
        res += ", accountNumber=" + accountNumber;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
