/*
 * Carries a list of wallet transactions plus a long count, laid out exactly like the non-Ex
 * variant: repeated objects at Bser tag 1, count at tag 2. Only HEADER and the toString label
 * differ. parse has to supply blank ApiWalletTransaction objects that getRepeatedObj then fills.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiWalletTransaction;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseWalletTransactionsEx extends Response {

    public static ResponseWalletTransactionsEx fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletTransactionsEx(), data);
    }

    public static final int HEADER = 0x9f;
    private List<ApiWalletTransaction> transactions;
    private long count;

    public ResponseWalletTransactionsEx(List<ApiWalletTransaction> transactions, long count) {
        this.transactions = transactions;
        this.count = count;
    }

    public ResponseWalletTransactionsEx() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One placeholder is added for each entry counted at tag 1. Two entries on the wire give a
        // two-element list of empty objects ready to be filled; zero entries leave an empty list.
        List<ApiWalletTransaction> _transactions = new ArrayList<ApiWalletTransaction>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            _transactions.add(new ApiWalletTransaction());
        }
        this.transactions = values.getRepeatedObj(1, _transactions);
        this.count = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // No null check guards transactions here, and count is written as a long under tag 2,
        // mirroring getLong(2) in parse.
        writer.writeRepeatedObj(1, this.transactions);
        writer.writeLong(2, this.count);
    }

    public long getCount() {
        return count;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiWalletTransaction> getTransactions() {
        return transactions;
    }

    @Override
    public String toString() {
        String res = "tuple WalletTransactionsEx{";
        res += "}";
        return res;
    }
}
