/*
 * Describes one RPC request carrying five text fields, sent as Bser string fields 1 to 5 under
 * header key 0x93, with ResponseSetWalletUserInfo as its reply type. fromBytes fills an empty
 * instance through parse, and serialize writes the fields back with the same numbering, so both
 * directions must keep matching field numbers to stay compatible.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestSetWalletUserInfo extends Request<ResponseSetWalletUserInfo> {

    /**
     * Builds a blank instance and lets Bser.parse drive parse over the decoded values.
     */
    public static RequestSetWalletUserInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestSetWalletUserInfo(), data);
    }

    public static final int HEADER = 0x93;
    private String firstName;
    private String lastName;
    private String nationalCode;
    private String shebaCode;
    private String cardNumber;

    public RequestSetWalletUserInfo(String firstName, String lastName, String nationalCode, String shebaCode, String cardNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.nationalCode = nationalCode;
        this.shebaCode = shebaCode;
        this.cardNumber = cardNumber;
    }

    public RequestSetWalletUserInfo() {

    }

    /**
     * Maps field numbers 1 to 5 back onto members in the same order serialize writes them.
     */
    @Override
    public void parse(BserValues values) throws IOException {
        this.firstName = values.getString(1);
        this.lastName = values.getString(2);
        this.nationalCode = values.getString(3);
        this.shebaCode = values.getString(4);
        this.cardNumber = values.getString(5);
    }

    /**
     * All five fields are required. Each is null-checked just before it is written, so a null
     * lastName throws only after field 1 has already gone to the writer, leaving the writer partly
     * filled.
     */
    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.firstName == null) {
            throw new IOException();
        }
        writer.writeString(1, this.firstName);
        if (this.lastName == null) {
            throw new IOException();
        }
        writer.writeString(2, this.lastName);
        if (this.nationalCode == null) {
            throw new IOException();
        }
        writer.writeString(3, this.nationalCode);
        if (this.shebaCode == null) {
            throw new IOException();
        }
        writer.writeString(4, this.shebaCode);
        if (this.cardNumber == null) {
            throw new IOException();
        }
        writer.writeString(5, this.cardNumber);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getNationalCode() {
        return this.nationalCode;
    }

    public String getShebaCode() {
        return this.shebaCode;
    }

    /**
     * Prints no field values, so logs show only the request name.
     */
    @Override
    public String toString() {
        String res = "rpc SetWalletUserInfo{";
        return res + "}";
    }
}
