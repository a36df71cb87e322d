/*
 * Holds one voucher record read from and written to numbered fields 1 to 10. parse fills every
 * field, using opt readers only for maximumUsage and sumAmountTarget, and keeps leftover fields as
 * unmapped objects. serialize writes the fields in number order and throws an IOException as soon
 * as it reaches a null required string. It appends the unmapped objects last, so unknown fields
 * are carried through.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiVoucherItem extends BserObject {

    private String reference;
    private String name;
    private String statusType;
    /**
     * createDate, payOffSumAmount and consumptionCount are primitives, so they default to 0 and
     * are always written.
     */
    private long createDate;
    private String description;
    private long payOffSumAmount;
    private long consumptionCount;
    /**
     * Boxed so that an absent field 8 or 9 can be told apart from 0; a null value is omitted on
     * serialize.
     */
    private Long maximumUsage;
    private Long sumAmountTarget;
    private String accountNumber;

    public ApiVoucherItem(String reference, String name, String statusType, long createDate, String description, long payOffSumAmount, long consumptionCount, Long maximumUsage, Long sumAmountTarget, String accountNumber) {
        this.reference = reference;
        this.name = name;
        this.statusType = statusType;
        this.createDate = createDate;
        this.description = description;
        this.payOffSumAmount = payOffSumAmount;
        this.consumptionCount = consumptionCount;
        this.maximumUsage = maximumUsage;
        this.sumAmountTarget = sumAmountTarget;
        this.accountNumber = accountNumber;
    }

    public ApiVoucherItem() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
        this.name = values.getString(2);
        this.statusType = values.getString(3);
        this.createDate = values.getLong(4);
        this.description = values.getString(5);
        this.payOffSumAmount = values.getLong(6);
        this.consumptionCount = values.getLong(7);
        // Only fields 8 and 9 go through optLong; every other field uses a get reader and is
        // treated as required.
        this.maximumUsage = values.optLong(8);
        this.sumAmountTarget = values.optLong(9);
        this.accountNumber = values.getString(10);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each check runs just before its write, so a null later field, for example accountNumber,
        // throws only after fields 1 to 9 have already gone to the writer.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(2, this.name);
        if (this.statusType == null) {
            throw new IOException();
        }
        writer.writeString(3, this.statusType);
        writer.writeLong(4, this.createDate);
        if (this.description == null) {
            throw new IOException();
        }
        writer.writeString(5, this.description);
        writer.writeLong(6, this.payOffSumAmount);
        writer.writeLong(7, this.consumptionCount);
        // Unboxed on write; a set value of 0 is still written, and only null is skipped.
        if (this.maximumUsage != null) {
            writer.writeLong(8, this.maximumUsage);
        }
        if (this.sumAmountTarget != null) {
            writer.writeLong(9, this.sumAmountTarget);
        }
        // accountNumber is required even though it is the last field and follows the two optional
        // ones.
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(10, this.accountNumber);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Entries are visited by index and written under their stored keys.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        // Every field appears in the text form, including optional ones that are null.
        String res = "struct VoucherItem{";
        res += "reference=" + this.reference;
        res += ", name=" + this.name;
        res += ", statusType=" + this.statusType;
        res += ", createDate=" + this.createDate;
        res += ", description=" + this.description;
        res += ", payOffSumAmount=" + this.payOffSumAmount;
        res += ", consumptionCount=" + this.consumptionCount;
        res += ", maximumUsage=" + this.maximumUsage;
        res += ", sumAmountTarget=" + this.sumAmountTarget;
        res += ", accountNumber=" + this.accountNumber;
        res += "}";
        return res;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public long getConsumptionCount() {
        return this.consumptionCount;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getMaximumUsage() {
        return this.maximumUsage;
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

    public String getStatusType() {
        return this.statusType;
    }

    public Long getSumAmountTarget() {
        return this.sumAmountTarget;
    }
}
