/*
 * Requests a wallet transfer to a bank account number, carrying an account number, amount,
 * description and rid. Unlike the other transfer requests, its field numbers are 1, 3, 5 and 7, so
 * numbers 2, 4 and 6 are neither read nor written here. Both parse and serialize must keep using
 * these same four numbers, or values are lost on a round trip.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletTransferToBank extends Request<ResponseWalletTransferToBank> {

    public static final int HEADER = 0xa0;
    public static RequestWalletTransferToBank fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletTransferToBank(), data);
    }

    private String accountNumber;
    private long amount;
    private String desc;
    private long rid;

    public RequestWalletTransferToBank(String accountNumber, long amount, String desc, long rid) {
        this.accountNumber = accountNumber;
        this.amount = amount;
        this.desc = desc;
        this.rid = rid;
    }

    public RequestWalletTransferToBank() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // amount is read from number 3, desc from 5 and rid from 7, mirroring the writes in
        // serialize below.
        this.accountNumber = values.getString(1);
        this.amount = values.getLong(3);
        this.desc = values.getString(5);
        this.rid = values.getLong(7);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Only accountNumber and desc are checked. A null desc throws after fields 1 and 3 have
        // already been written.
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(1, this.accountNumber);
        writer.writeLong(3, this.amount);
        if (this.desc == null) {
            throw new IOException();
        }
        writer.writeString(5, this.desc);
        writer.writeLong(7, this.rid);
    }

    @Override
    public String toString() {
        String res = "rpc WalletTransferToBank{";
        res += "accountNumber=" + this.accountNumber;
        res += ", amount=" + this.amount;
        res += ", desc=" + this.desc;
        res += ", rid=" + this.rid;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public long getAmount() {
        return this.amount;
    }

    public String getDesc() {
        return this.desc;
    }

    public long getRid() {
        return this.rid;
    }
}
