/*
 * Holds wallet user profile data: five strings at Bser tags 1 to 5 and an int status at tag 6.
 * parse reads each tag into its field in order, and serialize writes them back under the same
 * tags, so a parsed instance round-trips. fromBytes is the entry point for decoding raw bytes.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseWalletUserInfo extends Response {

    public static ResponseWalletUserInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseWalletUserInfo(), data);
    }

    public static final int HEADER = 0x92;
    private String firstName;
    private String lastName;
    private String nationalCode;
    private String shebaCode;
    private String cardNumber;
    private int status;

    public ResponseWalletUserInfo(String firstName, String lastName, String nationalCode, String shebaCode, String cardNumber, int status) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.nationalCode = nationalCode;
        this.shebaCode = shebaCode;
        this.cardNumber = cardNumber;
        this.status = status;
    }

    public ResponseWalletUserInfo() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.firstName = values.getString(1);
        this.lastName = values.getString(2);
        this.nationalCode = values.getString(3);
        this.shebaCode = values.getString(4);
        this.cardNumber = values.getString(5);
        // Tag 6 is read as an int, matching writeInt in serialize.
        this.status = values.getInt(6);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each string is checked just before it is written, so a null found later aborts midway.
        // If lastName is null, firstName has already gone to the writer at tag 1 when the
        // IOException is thrown.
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
        // status is a primitive int, so it needs no null check; an unparsed instance writes 0.
        writer.writeInt(6, this.status);
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public String getShebaCode() {
        return shebaCode;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Only the type name is printed; none of the six field values appear.
        String res = "tuple WalletUserInfo{";
        res += "}";
        return res;
    }
}
