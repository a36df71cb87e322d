/*
 * Carries the details of one voucher reply and maps them to Bser fields 1 through 19: text fields,
 * optional limits and dates, a list of amounts, and required dates, totals and a user id. parse
 * reads each field by number, using optLong for the nullable Long fields and getLong or getInt for
 * the primitives. serialize writes them back in the same numeric order. It throws IOException when
 * a required string is null, while null optional Longs are simply left out. fromBytes decodes raw
 * bytes by running parse on a blank instance through Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

public class ResponseGetVoucher extends Response {

    public static ResponseGetVoucher fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetVoucher(), data);
    }

    public static final int HEADER = 0xd7;
    private String name;
    private String description;
    private String username;
    private String currency;
    private String accountNumber;
    private String tenant;
    /**
     * maximumUsage through toEffectiveDate, and maxAmount, minAmount and sumAmountTarget below,
     * are boxed Longs so they can hold null when their field is absent.
     */
    private Long maximumUsage;
    private Long consumptionCount;
    private Long fromEffectiveDate;
    private Long toEffectiveDate;
    private List<Long> amounts;
    private Long maxAmount;
    private Long minAmount;
    private Long sumAmountTarget;
    private String stateType;
    /**
     * createDate, payOffSumAmount and userId are primitives, so they always hold a value and are
     * always serialized.
     */
    private long createDate;
    private String reference;
    private long payOffSumAmount;
    private int userId;

    public ResponseGetVoucher(String name, String description, String username, String currency, String accountNumber, String tenant, Long maximumUsage, Long consumptionCount, Long fromEffectiveDate, Long toEffectiveDate, List<Long> amounts, Long maxAmount, Long minAmount, Long sumAmountTarget, String stateType, long createDate, String reference, long payOffSumAmount, int userId) {
        this.name = name;
        this.description = description;
        this.username = username;
        this.currency = currency;
        this.accountNumber = accountNumber;
        this.tenant = tenant;
        this.maximumUsage = maximumUsage;
        this.consumptionCount = consumptionCount;
        this.fromEffectiveDate = fromEffectiveDate;
        this.toEffectiveDate = toEffectiveDate;
        this.amounts = amounts;
        this.maxAmount = maxAmount;
        this.minAmount = minAmount;
        this.sumAmountTarget = sumAmountTarget;
        this.stateType = stateType;
        this.createDate = createDate;
        this.reference = reference;
        this.payOffSumAmount = payOffSumAmount;
        this.userId = userId;
    }

    public ResponseGetVoucher() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Fields 1 to 6, 15 and 17 are read as strings with getString, and each of these must be
        // non-null for serialize to succeed.
        this.name = values.getString(1);
        this.description = values.getString(2);
        this.username = values.getString(3);
        this.currency = values.getString(4);
        this.accountNumber = values.getString(5);
        this.tenant = values.getString(6);
        // The optional Longs are read with optLong, and serialize skips any that are null.
        this.maximumUsage = values.optLong(7);
        this.consumptionCount = values.optLong(8);
        this.fromEffectiveDate = values.optLong(9);
        this.toEffectiveDate = values.optLong(10);
        // amounts takes the repeated longs stored under field 11.
        this.amounts = values.getRepeatedLong(11);
        this.maxAmount = values.optLong(12);
        this.minAmount = values.optLong(13);
        this.sumAmountTarget = values.optLong(14);
        this.stateType = values.getString(15);
        this.createDate = values.getLong(16);
        this.reference = values.getString(17);
        this.payOffSumAmount = values.getLong(18);
        this.userId = values.getInt(19);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Checks and writes are interleaved in field order. With name through accountNumber set
        // and tenant null, fields 1 to 5 reach the writer before the IOException is thrown.
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(1, this.name);
        if (this.description == null) {
            throw new IOException();
        }
        writer.writeString(2, this.description);
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(3, this.username);
        if (this.currency == null) {
            throw new IOException();
        }
        writer.writeString(4, this.currency);
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(5, this.accountNumber);
        if (this.tenant == null) {
            throw new IOException();
        }
        writer.writeString(6, this.tenant);
        // Each optional Long is written only when non-null; a null maximumUsage means field 7 is
        // left out of the output.
        if (this.maximumUsage != null) {
            writer.writeLong(7, this.maximumUsage);
        }
        if (this.consumptionCount != null) {
            writer.writeLong(8, this.consumptionCount);
        }
        if (this.fromEffectiveDate != null) {
            writer.writeLong(9, this.fromEffectiveDate);
        }
        if (this.toEffectiveDate != null) {
            writer.writeLong(10, this.toEffectiveDate);
        }
        // The amounts list is written with no null check, unlike the required strings around it.
        writer.writeRepeatedLong(11, this.amounts);
        if (this.maxAmount != null) {
            writer.writeLong(12, this.maxAmount);
        }
        if (this.minAmount != null) {
            writer.writeLong(13, this.minAmount);
        }
        if (this.sumAmountTarget != null) {
            writer.writeLong(14, this.sumAmountTarget);
        }
        // stateType and reference are required like the first six strings, while createDate
        // between them is a primitive and needs no check.
        if (this.stateType == null) {
            throw new IOException();
        }
        writer.writeString(15, this.stateType);
        writer.writeLong(16, this.createDate);
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(17, this.reference);
        // payOffSumAmount and userId are always written, even when zero.
        writer.writeLong(18, this.payOffSumAmount);
        writer.writeInt(19, this.userId);
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public List<Long> getAmounts() {
        return this.amounts;
    }

    public Long getConsumptionCount() {
        return this.consumptionCount;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getFromEffectiveDate() {
        return this.fromEffectiveDate;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public Long getMaxAmount() {
        return this.maxAmount;
    }

    public Long getMaximumUsage() {
        return this.maximumUsage;
    }

    public Long getMinAmount() {
        return this.minAmount;
    }

    public String getName() {
        return this.name;
    }

    public long getPayOffSumAmount() {
        return this.payOffSumAmount;
    }

    public String getReference() {
        return this.reference;
    }

    public String getStateType() {
        return this.stateType;
    }

    public Long getSumAmountTarget() {
        return this.sumAmountTarget;
    }

    public String getTenant() {
        return this.tenant;
    }

    public Long getToEffectiveDate() {
        return this.toEffectiveDate;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    @Override
    public String toString() {
        // Only the type name is printed, "tuple GetVoucher{}", with none of the voucher fields.
        String res = "tuple GetVoucher{";
        res += "}";
        return res;
    }
}
