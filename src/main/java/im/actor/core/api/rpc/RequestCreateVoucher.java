/*
 * Describes a voucher in eleven numbered fields. Four are required strings (title, description,
 * currencyCode and accountNumber); the rest are optional longs plus a repeated list of longs.
 * serialize writes them in field order: a null required string throws an IOException at its turn,
 * a null optional Long is left out, and amounts is written in every call. parse reads each field
 * back with getString, optLong or getRepeatedLong to match. toString prints every field, nulls
 * included.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

/**
 * amounts lists the prices a payer may choose from; minAmount and maxAmount bound a free price.
 */
public class RequestCreateVoucher extends Request<ResponseCreateVoucher> {

    public static final int HEADER = 0xda0;
    public static RequestCreateVoucher fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCreateVoucher(), data);
    }

    private String title;
    private String description;
    /**
     * Boxed Long so that null can mean not set. The same holds for fromEffectiveDate,
     * toEffectiveDate, sumAmountTarget, maxAmount and minAmount; each is written only when
     * non-null.
     */
    private Long maximumUsage;
    private Long fromEffectiveDate;
    private Long toEffectiveDate;
    private Long sumAmountTarget;
    /**
     * Written as field 7 in every call to serialize, unlike the optional Longs around it.
     */
    private List<Long> amounts;
    private String currencyCode;
    private Long maxAmount;
    private Long minAmount;
    private String accountNumber;

    public RequestCreateVoucher(String title, String description, Long maximumUsage, Long fromEffectiveDate, Long toEffectiveDate, Long sumAmountTarget, List<Long> amounts, String currencyCode, Long maxAmount, Long minAmount, String accountNumber) {
        this.title = title;
        this.description = description;
        this.maximumUsage = maximumUsage;
        this.fromEffectiveDate = fromEffectiveDate;
        this.toEffectiveDate = toEffectiveDate;
        this.sumAmountTarget = sumAmountTarget;
        this.amounts = amounts;
        this.currencyCode = currencyCode;
        this.maxAmount = maxAmount;
        this.minAmount = minAmount;
        this.accountNumber = accountNumber;
    }

    public RequestCreateVoucher() {

    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getMaximumUsage() {
        return maximumUsage;
    }

    public Long getFromEffectiveDate() {
        return fromEffectiveDate;
    }

    public Long getToEffectiveDate() {
        return toEffectiveDate;
    }

    public Long getSumAmountTarget() {
        return sumAmountTarget;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Long getMaxAmount() {
        return maxAmount;
    }

    public Long getMinAmount() {
        return minAmount;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.title = values.getString(1);
        this.description = values.getString(2);
        // Fields 3 to 6, 9 and 10 are read with optLong because serialize may leave them out. The
        // required fields 1, 2, 8 and 11 use getString.
        this.maximumUsage = values.optLong(3);
        this.fromEffectiveDate = values.optLong(4);
        this.toEffectiveDate = values.optLong(5);
        this.sumAmountTarget = values.optLong(6);
        this.amounts = values.getRepeatedLong(7);
        this.currencyCode = values.getString(8);
        this.maxAmount = values.optLong(9);
        this.minAmount = values.optLong(10);
        this.accountNumber = values.getString(11);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The checks run in field order, interleaved with the writes. For example, a null
        // currencyCode throws only after fields 1 to 7 are in the writer, and a null accountNumber
        // throws only after fields 1 to 10 are in it.
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(1, this.title);
        if (this.description == null) {
            throw new IOException();
        }
        writer.writeString(2, this.description);
        if (this.maximumUsage != null) {
            writer.writeLong(3, this.maximumUsage);
        }
        if (this.fromEffectiveDate != null) {
            writer.writeLong(4, this.fromEffectiveDate);
        }
        if (this.toEffectiveDate != null) {
            writer.writeLong(5, this.toEffectiveDate);
        }
        if (this.sumAmountTarget != null) {
            writer.writeLong(6, this.sumAmountTarget);
        }
        writer.writeRepeatedLong(7, this.amounts);
        if (this.currencyCode == null) {
            throw new IOException();
        }
        writer.writeString(8, this.currencyCode);
        // maxAmount and minAmount are each written on their own; nothing here relates them to each
        // other or to the values in amounts.
        if (this.maxAmount != null) {
            writer.writeLong(9, this.maxAmount);
        }
        if (this.minAmount != null) {
            writer.writeLong(10, this.minAmount);
        }
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(11, this.accountNumber);
    }

    @Override
    public String toString() {
        String res = "rpc CreateVoucher{";
        res += "title=" + this.title;
        res += ", description=" + this.description;
        res += ", maximumUsage=" + this.maximumUsage;
        res += ", fromEffectiveDate=" + this.fromEffectiveDate;
        res += ", toEffectiveDate=" + this.toEffectiveDate;
        res += ", sumAmountTarget=" + this.sumAmountTarget;
        res += ", amounts=" + this.amounts;
        res += ", currencyCode=" + this.currencyCode;
        res += ", maxAmount=" + this.maxAmount;
        res += ", minAmount=" + this.minAmount;
        res += ", accountNumber=" + this.accountNumber;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
