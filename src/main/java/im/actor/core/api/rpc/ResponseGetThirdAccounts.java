/*
 * Carries a list of ApiWalletAccount entries and a long count from a third-accounts reply, mapped
 * to Bser fields 1 and 2. parse rebuilds the list from field 1 and then reads the count. serialize
 * writes both in the same order, and fromBytes runs parse on a blank instance through Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiWalletAccount;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetThirdAccounts extends Response {

    public static ResponseGetThirdAccounts fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetThirdAccounts(), data);
    }

    public static final int HEADER = 0xd79;
    private List<ApiWalletAccount> accounts;
    private long count;

    public ResponseGetThirdAccounts(List<ApiWalletAccount> accounts, long count) {
        this.accounts = accounts;
        this.count = count;
    }

    public ResponseGetThirdAccounts() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One blank ApiWalletAccount is added per entry counted in field 1 so getRepeatedObj can
        // fill each; two entries give a two-element list.
        List<ApiWalletAccount> _accounts = new ArrayList<ApiWalletAccount>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _accounts.add(new ApiWalletAccount());
        }
        this.accounts = values.getRepeatedObj(1, _accounts);
        // count is read from its own field, not taken from the list size, so the two values are
        // independent.
        this.count = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.accounts);
        // count is a primitive long and is always written, even when zero.
        writer.writeLong(2, this.count);
    }

    public List<ApiWalletAccount> getAccounts() {
        return this.accounts;
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public String toString() {
        String res = "tuple GetThirdAccounts{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
