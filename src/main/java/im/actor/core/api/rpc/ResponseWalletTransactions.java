/*
 * Decodes and encodes a list of wallet transactions together with a count, using Bser tag 1 for
 * the repeated transaction objects and tag 2 for the count as a long. parse builds placeholder
 * objects before reading the repeated field, because getRepeatedObj is handed a list of blank
 * entries to fill.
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

public class ResponseWalletTransactions extends Response {

    public static ResponseWalletTransactions fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletTransactions(), data);
    }

    public static final int HEADER = 0x9e;
    private List<ApiWalletTransaction> transactions;
    private long count;

    public ResponseWalletTransactions(List<ApiWalletTransaction> transactions, long count) {
        this.transactions = transactions;
        this.count = count;
    }

    public ResponseWalletTransactions() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Pre-sizes the list with one empty ApiWalletTransaction per repeated entry at tag 1. For
        // example, three encoded transactions yield three blank objects that getRepeatedObj then
        // populates. With no entries the list stays empty.
        List<ApiWalletTransaction> _transactions = new ArrayList<ApiWalletTransaction>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            _transactions.add(new ApiWalletTransaction());
        }
        this.transactions = values.getRepeatedObj(1, _transactions);
        this.count = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Neither the list nor count is checked before writing, unlike the string-carrying
        // responses; tags 1 and 2 match those read in parse.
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
        String res = "tuple WalletTransactions{";
        res += "}";
        return res;
    }
}
