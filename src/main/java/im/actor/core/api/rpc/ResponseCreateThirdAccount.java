/*
 * Holds the three strings returned when a third account is created: account number, reference and
 * date, kept in Bser fields 1, 2 and 3. fromBytes gives an empty instance to Bser.parse, which
 * fills it through parse, and serialize writes the fields back in the same order. All three are
 * required for serialization, and the field numbers used in parse and serialize must stay in step.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseCreateThirdAccount extends Response {

    public static final int HEADER = 0xd76;
    public static ResponseCreateThirdAccount fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCreateThirdAccount(), data);
    }

    private String accountNumber;
    private String reference;
    private String date;

    /**
     * Arguments are stored as given with no null check, so a null only shows up when serialize
     * runs.
     */
    public ResponseCreateThirdAccount(String accountNumber, String reference, String date) {
        this.accountNumber = accountNumber;
        this.reference = reference;
        this.date = date;
    }

    public ResponseCreateThirdAccount() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // date is kept as a plain string; nothing here checks or parses its format.
        this.accountNumber = values.getString(1);
        this.reference = values.getString(2);
        this.date = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each field is checked just before its own write. If reference is null, field 1 has
        // already gone to the writer when the IOException is thrown.
        if (this.accountNumber == null) {
            throw new IOException();
        }
        writer.writeString(1, this.accountNumber);
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(2, this.reference);
        if (this.date == null) {
            throw new IOException();
        }
        writer.writeString(3, this.date);
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        String res = "tuple CreateThirdAccount{}";
        return res;
    }
}
