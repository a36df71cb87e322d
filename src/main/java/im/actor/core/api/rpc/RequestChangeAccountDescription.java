/*
 * RPC request with header 0xd7a that sends an account number and a new description as required
 * Bser string fields 1 and 2; its response type is ResponseBool.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Renames a wallet account: its description is the title that the account lists show.
 */
public class RequestChangeAccountDescription extends Request<ResponseBool> {

    public static final int HEADER = 0xd7a;
    public static RequestChangeAccountDescription fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestChangeAccountDescription(), data);
    }

    /**
     * Both fields are required strings, and serialize refuses either one when it is null.
     */
    private String accountNumber;
    private String description;

    public RequestChangeAccountDescription(String accountNumber, String description) {
        this.accountNumber = accountNumber;
        this.description = description;
    }

    public RequestChangeAccountDescription() {

    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // parse reads only fields 1 and 2 with getString and stores nothing else.
        this.accountNumber = values.getString(1);
        this.description = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The checks run in field order: a null accountNumber throws before anything is written,
        // while a null description throws after accountNumber is already in the writer.
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(1, this.accountNumber);
        if (this.description == null) {
            throw new IOException();
        }
        writer.writeString(2, this.description);
    }

    @Override
    public String toString() {
        String res = "rpc ChangeAccountDescription{";
        res += "accountNumber=" + this.accountNumber;
        res += ", description=" + this.description;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
