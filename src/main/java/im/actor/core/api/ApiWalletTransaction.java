/*
 * Wallet transaction record of sixteen Bser fields, numbered 1 to 16 in constructor order, which
 * parse and serialize handle in that same order. Its eight string fields are all required:
 * serialize throws IOException at the first null one it meets, after the earlier fields are
 * already written. Unknown fields are kept as unmapped objects and written after field 16.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * One wallet transaction. userId is this account's owner and personId the other side (0 when
 * none); person and username are their names as the server knows them.
 */
public class ApiWalletTransaction extends BserObject {

    /**
     * Field 1; the long values id, amount, balance and the three dates are copied as they are,
     * with no scaling or conversion.
     */
    private long id;
    /**
     * reference and accountNumber are fields 2 and 3, and both must be non-null to serialize.
     */
    private String reference;
    private String accountNumber;
    /**
     * amount and balance are fields 4 and 5, kept as long integers exactly as received.
     */
    private long amount;
    private long balance;
    /**
     * currencyCode, stateCode and typeCode are fields 6 to 8, carried as plain strings with no
     * check against any set of codes.
     */
    private String currencyCode;
    private String stateCode;
    private String typeCode;
    /**
     * date, entryDate and postDate are three separate longs, fields 9 to 11; none is derived from
     * another.
     */
    private long date;
    private long entryDate;
    private long postDate;
    private String desc;
    /**
     * userId and personId are fields 13 and 14. A zero personId is written like any other int, so
     * serialize needs no special case for it.
     */
    private int userId;
    private int personId;
    /**
     * person and username are fields 15 and 16, the last two required strings.
     */
    private String person;
    private String username;

    public ApiWalletTransaction(long id, String reference, String accountNumber, long amount, long balance, String currencyCode, String stateCode, String typeCode, long date, long entryDate, long postDate, String desc, int userId, int personId, String person, String username) {
        this.id = id;
        this.reference = reference;
        this.accountNumber = accountNumber;
        this.amount = amount;
        this.balance = balance;
        this.currencyCode = currencyCode;
        this.stateCode = stateCode;
        this.typeCode = typeCode;
        this.date = date;
        this.entryDate = entryDate;
        this.postDate = postDate;
        this.desc = desc;
        this.userId = userId;
        this.personId = personId;
        this.person = person;
        this.username = username;
    }

    /**
     * The empty constructor exists for Bser.parse. All strings stay null until parse runs, so
     * serialize on a fresh instance writes field 1 and then fails at field 2.
     */
    public ApiWalletTransaction() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // parse uses only getLong, getString and getInt, never an optional getter like optString,
        // reading fields 1 to 16 in order.
        this.id = values.getLong(1);
        this.reference = values.getString(2);
        this.accountNumber = values.getString(3);
        this.amount = values.getLong(4);
        this.balance = values.getLong(5);
        this.currencyCode = values.getString(6);
        this.stateCode = values.getString(7);
        this.typeCode = values.getString(8);
        this.date = values.getLong(9);
        this.entryDate = values.getLong(10);
        this.postDate = values.getLong(11);
        this.desc = values.getString(12);
        this.userId = values.getInt(13);
        this.personId = values.getInt(14);
        this.person = values.getString(15);
        this.username = values.getString(16);
        // Fields beyond 16 are kept as unmapped objects to be written back later.
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        // Each string write is guarded by a null check, so output is complete only when all eight
        // strings are set. For example, a null desc throws after fields 1 to 11 are already in the
        // writer.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(2, this.reference);
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(3, this.accountNumber);
        writer.writeLong(4, this.amount);
        writer.writeLong(5, this.balance);
        if (this.currencyCode == null) {
            throw new IOException();
        }
        writer.writeString(6, this.currencyCode);
        if (this.stateCode == null) {
            throw new IOException();
        }
        writer.writeString(7, this.stateCode);
        if (this.typeCode == null) {
            throw new IOException();
        }
        writer.writeString(8, this.typeCode);
        writer.writeLong(9, this.date);
        writer.writeLong(10, this.entryDate);
        writer.writeLong(11, this.postDate);
        if (this.desc == null) {
            throw new IOException();
        }
        writer.writeString(12, this.desc);
        writer.writeInt(13, this.userId);
        writer.writeInt(14, this.personId);
        if (this.person == null) {
            throw new IOException();
        }
        writer.writeString(15, this.person);
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(16, this.username);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Unmapped fields go last, under their original field numbers.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        // Lists all sixteen fields in wire order.
        String res = "struct WalletTransaction{";
        res += "id=" + this.id;
        res += ", reference=" + this.reference;
        res += ", accountNumber=" + this.accountNumber;
        res += ", amount=" + this.amount;
        res += ", balance=" + this.balance;
        res += ", currencyCode=" + this.currencyCode;
        res += ", stateCode=" + this.stateCode;
        res += ", typeCode=" + this.typeCode;
        res += ", date=" + this.date;
        res += ", entryDate=" + this.entryDate;
        res += ", postDate=" + this.postDate;
        res += ", desc=" + this.desc;
        res += ", userId=" + this.userId;
        res += ", personId=" + this.personId;
        res += ", person=" + this.person;
        res += ", username=" + this.username;
        res += "}";
        return res;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public long getAmount() {
        return this.amount;
    }

    public long getBalance() {
        return this.balance;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public long getDate() {
        return this.date;
    }

    public String getDesc() {
        return this.desc;
    }

    public long getEntryDate() {
        return this.entryDate;
    }

    public long getId() {
        return this.id;
    }

    public String getPerson() {
        return this.person;
    }

    public int getPersonId() {
        return this.personId;
    }

    public long getPostDate() {
        return this.postDate;
    }

    public String getReference() {
        return this.reference;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    public String getTypeCode() {
        return this.typeCode;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }
}
