/*
 * Carries the extended wallet transaction query, a request answered with
 * ResponseWalletTransactionsEx. It keeps the paging, account and sort fields of
 * RequestWalletTransactions under the same numbers 1, 2, 5 and 3. It adds optional status flags, a
 * date range, a voucher reference and a list of transaction types. Nullable fields are read with
 * opt accessors and written only when non-null, while offset, limit, ascending and the type list
 * are always written. The three include flags and ascending reach Jackson through
 * JsonProperty-annotated accessors.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

public class RequestWalletTransactionsEx extends Request<ResponseWalletTransactionsEx> {

    public static final int HEADER = 0xad;
    public static RequestWalletTransactionsEx fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletTransactionsEx(), data);
    }

    private long offset;
    private long limit;
    private String accountNumber;
    private boolean ascending;
    /**
     * Boxed Booleans, so null means the flag is unset and its field is left out, while TRUE and
     * FALSE are both written. For example, includeDone = FALSE with includePending = null writes
     * field 4 as false and skips field 6.
     */
    private Boolean includeDone;
    private Boolean includePending;
    private Boolean includeCanceled;
    /**
     * Optional bounds, written to fields 9 and 10 only when set. Nothing here checks that fromDate
     * is not after toDate.
     */
    private Long fromDate;
    private Long toDate;
    private String voucherReference;
    /**
     * Read with getRepeatedString and written with writeRepeatedString under field 12. The list is
     * passed to the writer with no null check.
     */
    private List<String> transactionTypes;

    public RequestWalletTransactionsEx(long offset, long limit, String accountNumber, boolean ascending, Boolean includeDone, Boolean includePending, Boolean includeCanceled, Long fromDate, Long toDate, String voucherReference, List<String> transactionTypes) {
        this.offset = offset;
        this.limit = limit;
        this.accountNumber = accountNumber;
        this.ascending = ascending;
        this.includeDone = includeDone;
        this.includePending = includePending;
        this.includeCanceled = includeCanceled;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.voucherReference = voucherReference;
        this.transactionTypes = transactionTypes;
    }

    public RequestWalletTransactionsEx() {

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

    @JsonProperty("includeDone")
    public Boolean includeDone() {
        return includeDone;
    }

    @JsonProperty("includePending")
    public Boolean includePending() {
        return includePending;
    }

    @JsonProperty("includeCanceled")
    public Boolean includeCanceled() {
        return includeCanceled;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public Long getToDate() {
        return toDate;
    }

    public String getVoucherReference() {
        return voucherReference;
    }

    public List<String> getTransactionTypes() {
        return transactionTypes;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Values are read in the same order serialize writes them, not in field-number order.
        // Field 8 is used by neither method.
        this.offset = values.getLong(1);
        this.limit = values.getLong(2);
        this.accountNumber = values.optString(5);
        this.ascending = values.getBool(3);
        this.includeDone = values.optBool(4);
        this.includePending = values.optBool(6);
        this.includeCanceled = values.optBool(7);
        this.fromDate = values.optLong(9);
        this.toDate = values.optLong(10);
        this.voucherReference = values.optString(11);
        this.transactionTypes = values.getRepeatedString(12);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.offset);
        writer.writeLong(2, this.limit);
        if (this.accountNumber != null) {
            writer.writeString(5, this.accountNumber);
        }
        writer.writeBool(3, this.ascending);
        if (this.includeDone != null) {
            writer.writeBool(4, this.includeDone);
        }
        if (this.includePending != null) {
            writer.writeBool(6, this.includePending);
        }
        if (this.includeCanceled != null) {
            writer.writeBool(7, this.includeCanceled);
        }
        if (this.fromDate != null) {
            writer.writeLong(9, this.fromDate);
        }
        if (this.toDate != null) {
            writer.writeLong(10, this.toDate);
        }
        if (this.voucherReference != null) {
            writer.writeString(11, this.voucherReference);
        }
        // The type list goes out last and unconditionally, passed to the writer as held.
        writer.writeRepeatedString(12, this.transactionTypes);
    }

    @Override
    public String toString() {
        // Prints every field, showing the type list through its own toString and unset filters as
        // null.
        String res = "rpc WalletTransactionsEx{";
        res += "offset=" + offset;
        res += ", limit=" + limit;
        res += ", accountNumber=" + accountNumber;
        res += ", ascending=" + ascending;
        res += ", includeDone=" + includeDone;
        res += ", includePending=" + includePending;
        res += ", includeCanceled=" + includeCanceled;
        res += ", fromDate=" + fromDate;
        res += ", toDate=" + toDate;
        res += ", voucherReference=" + voucherReference;
        res += ", transactionTypes=" + transactionTypes;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
