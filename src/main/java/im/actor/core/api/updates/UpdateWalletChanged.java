/*
 * Carries the current user's complete list of wallet accounts as a Bser update keyed by HEADER.
 * fromBytes and parse read repeated field 1, and serialize writes it back.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiWalletAccount;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The current user's wallet accounts, all of them.
 */
public class UpdateWalletChanged extends Update {

    public static final int HEADER = 0x90;
    public static UpdateWalletChanged fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateWalletChanged(), data);
    }

    private List<ApiWalletAccount> accounts;

    public UpdateWalletChanged(List<ApiWalletAccount> accounts) {
        this.accounts = accounts;
    }

    public UpdateWalletChanged() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each entry of repeated field 1 first gets a blank ApiWalletAccount for getRepeatedObj to
        // fill, so no entries give an empty list, not null.
        List<ApiWalletAccount> _accounts = new ArrayList<ApiWalletAccount>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _accounts.add(new ApiWalletAccount());
        }
        this.accounts = values.getRepeatedObj(1, _accounts);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Unlike the reaction update's peer, nothing here checks accounts before writing; the
        // field is written as given.
        writer.writeRepeatedObj(1, this.accounts);
    }

    @Override
    public String toString() {
        String res = "update WalletChanged{";
        res += "accounts=" + this.accounts;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiWalletAccount> getAccounts() {
        return this.accounts;
    }
}
