/*
 * Holds one wallet account as nine numbered fields: eight strings and a long balance. parse reads
 * all of them with get readers and keeps any extra fields as unmapped objects. serialize requires
 * every string to be non-null, writes fields 1 to 9 in order and then writes the unmapped objects,
 * so fields it does not model are preserved on a round trip.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiWalletAccount extends BserObject {

    private String tenantCode;
    private String username;
    private String accountNumber;
    private String currencyCode;
    private String status;
    /**
     * The only non-string field; as a primitive it defaults to 0 and is written without a null
     * check.
     */
    private long balance;
    private String tenantName;
    private String description;
    private String type;

    /**
     * The constructor stores its arguments unchecked; null strings are accepted here and are only
     * rejected later by serialize.
     */
    public ApiWalletAccount(String tenantCode, String username, String accountNumber, String currencyCode, String status, long balance, String tenantName, String description, String type) {
        this.tenantCode = tenantCode;
        this.username = username;
        this.accountNumber = accountNumber;
        this.currencyCode = currencyCode;
        this.status = status;
        this.balance = balance;
        this.tenantName = tenantName;
        this.description = description;
        this.type = type;
    }

    public ApiWalletAccount() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.tenantCode = values.getString(1);
        this.username = values.getString(2);
        this.accountNumber = values.getString(3);
        this.currencyCode = values.getString(4);
        this.status = values.getString(5);
        this.balance = values.getLong(6);
        this.tenantName = values.getString(7);
        this.description = values.getString(8);
        this.type = values.getString(9);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each string is checked right before it is written, so a null at field n throws with
        // fields 1 to n-1 already written; a null type, for instance, fails after eight fields.
        if (this.tenantCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.tenantCode);
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(2, this.username);
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(3, this.accountNumber);
        if (this.currencyCode == null) {
            throw new IOException();
        }
        writer.writeString(4, this.currencyCode);
        if (this.status == null) {
            throw new IOException();
        }
        writer.writeString(5, this.status);
        // balance is written as given, including 0 or negative values, with no range check.
        writer.writeLong(6, this.balance);
        if (this.tenantName == null) {
            throw new IOException();
        }
        writer.writeString(7, this.tenantName);
        if (this.description == null) {
            throw new IOException();
        }
        writer.writeString(8, this.description);
        if (this.type == null) {
            throw new IOException();
        }
        writer.writeString(9, this.type);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Unmapped entries follow the nine known fields and keep their original keys.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        // type is not part of the text form; every other field, balance included, is printed.
        String res = "struct WalletAccount{";
        res += "tenantCode=" + this.tenantCode;
        res += ", username=" + this.username;
        res += ", accountNumber=" + this.accountNumber;
        res += ", currencyCode=" + this.currencyCode;
        res += ", status=" + this.status;
        res += ", balance=" + this.balance;
        res += ", tenantName=" + this.tenantName;
        res += ", description=" + this.description;
        res += "}";
        return res;
    }

    /**
     * Getters return the stored values directly, with no copies or defaults.
     */
    public String getAccountNumber() {
        return this.accountNumber;
    }

    public long getBalance() {
        return this.balance;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public String getDescription() {
        return this.description;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTenantCode() {
        return this.tenantCode;
    }

    public String getTenantName() {
        return this.tenantName;
    }

    public String getType() {
        return this.type;
    }

    public String getUsername() {
        return this.username;
    }
}
