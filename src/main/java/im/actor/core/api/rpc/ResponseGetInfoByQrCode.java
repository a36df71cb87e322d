/*
 * Carries the details returned for a QR code: names and account strings, optional usage, date and
 * amount limits, a list of amounts, a state type, a creation time, a reference and a voucher type,
 * all under Bser ids 1 to 17. fromBytes hands an empty instance to Bser.parse, parse reads each
 * field by id, and serialize writes them back under the same ids. Three kinds of field follow
 * different rules. Required strings throw IOException on null, boxed Long fields are optional and
 * skipped when null, and the primitive createDate is always written.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

public class ResponseGetInfoByQrCode extends Response {

    public static final int HEADER = 0xd71;
    public static ResponseGetInfoByQrCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetInfoByQrCode(), data);
    }

    private String name;
    private String description;
    private String username;
    private String currency;
    private String accountNumber;
    private String tenant;
    /**
     * Boxed so that a missing value can be held as null; each of these is read with optLong and
     * written only when non-null.
     */
    private Long maximumUsage;
    private Long fromEffectiveDate;
    private Long toEffectiveDate;
    private List<Long> amounts;
    private Long maxAmount;
    private Long minAmount;
    private Long sumAmountTarget;
    private String stateType;
    /**
     * A primitive, so it always has a value and is always written under id 15.
     */
    private long createDate;
    private String reference;
    private String voucherType;

    public ResponseGetInfoByQrCode(String name, String description, String username, String currency, String accountNumber, String tenant, Long maximumUsage, Long fromEffectiveDate, Long toEffectiveDate, List<Long> amounts, Long maxAmount, Long minAmount, Long sumAmountTarget, String stateType, long createDate, String reference, String voucherType) {
        this.name = name;
        this.description = description;
        this.username = username;
        this.currency = currency;
        this.accountNumber = accountNumber;
        this.tenant = tenant;
        this.maximumUsage = maximumUsage;
        this.fromEffectiveDate = fromEffectiveDate;
        this.toEffectiveDate = toEffectiveDate;
        this.amounts = amounts;
        this.maxAmount = maxAmount;
        this.minAmount = minAmount;
        this.sumAmountTarget = sumAmountTarget;
        this.stateType = stateType;
        this.createDate = createDate;
        this.reference = reference;
        this.voucherType = voucherType;
    }

    public ResponseGetInfoByQrCode() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.name = values.getString(1);
        this.description = values.getString(2);
        this.username = values.getString(3);
        this.currency = values.getString(4);
        this.accountNumber = values.getString(5);
        this.tenant = values.getString(6);
        // The optional longs at ids 7 to 9 and 11 to 13 go through optLong into boxed fields,
        // while createDate at id 15 goes through getLong into a primitive.
        this.maximumUsage = values.optLong(7);
        this.fromEffectiveDate = values.optLong(8);
        this.toEffectiveDate = values.optLong(9);
        // amounts is a repeated long list under id 10, read whole by getRepeatedLong rather than
        // through placeholder objects.
        this.amounts = values.getRepeatedLong(10);
        this.maxAmount = values.optLong(11);
        this.minAmount = values.optLong(12);
        this.sumAmountTarget = values.optLong(13);
        this.stateType = values.getString(14);
        this.createDate = values.getLong(15);
        this.reference = values.getString(16);
        this.voucherType = values.getString(17);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Required strings are checked one at a time just before their own write, so the first
        // null among them ends serialize with IOException after any earlier ids were written.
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
        // Optional: a null maximumUsage writes nothing for id 7. For example, with maximumUsage
        // null and minAmount 5, id 7 is absent and id 12 carries 5.
        if (this.maximumUsage != null) {
            writer.writeLong(7, this.maximumUsage);
        }
        if (this.fromEffectiveDate != null) {
            writer.writeLong(8, this.fromEffectiveDate);
        }
        if (this.toEffectiveDate != null) {
            writer.writeLong(9, this.toEffectiveDate);
        }
        // amounts is passed to writeRepeatedLong without a null check, unlike the required
        // strings.
        writer.writeRepeatedLong(10, this.amounts);
        if (this.maxAmount != null) {
            writer.writeLong(11, this.maxAmount);
        }
        if (this.minAmount != null) {
            writer.writeLong(12, this.minAmount);
        }
        if (this.sumAmountTarget != null) {
            writer.writeLong(13, this.sumAmountTarget);
        }
        // stateType is required even though it comes after the optional longs, so a null here
        // throws after the earlier ids have already been written.
        if (this.stateType == null) {
            throw new IOException();
        }
        writer.writeString(14, this.stateType);
        writer.writeLong(15, this.createDate);
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(16, this.reference);
        if (this.voucherType == null) {
            throw new IOException();
        }
        writer.writeString(17, this.voucherType);
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Long> getAmounts() {
        return this.amounts;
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

    /**
     * May return null, since the field is boxed and optional.
     */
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

    public String getUsername() {
        return this.username;
    }

    public String getVoucherType() {
        return this.voucherType;
    }

    @Override
    public String toString() {
        String res = "";
        // Only the type name is printed; none of the seventeen fields appear.
        res += "tuple GetInfoByQrCode{" + "}";
        return res;
    }
}
