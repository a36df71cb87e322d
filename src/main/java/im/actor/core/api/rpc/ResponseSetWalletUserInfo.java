/*
 * Carries a reply holding a first and a last name as Bser text fields, 1 and 2. fromBytes builds
 * an empty instance and passes it with the bytes to Bser.parse, which fills it through parse,
 * while serialize writes the same two field numbers back.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseSetWalletUserInfo extends Response {

    public static ResponseSetWalletUserInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseSetWalletUserInfo(), data);
    }

    public static final int HEADER = 0x94;
    private String firstName;
    private String lastName;

    public ResponseSetWalletUserInfo(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public ResponseSetWalletUserInfo() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.firstName = values.getString(1);
        this.lastName = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Both names are required: a null first name stops serialization before anything is
        // written, while a null last name fails only after field 1 has already been written.
        if (this.firstName == null) {
            throw new IOException();
        }
        writer.writeString(1, this.firstName);
        if (this.lastName == null) {
            throw new IOException();
        }
        writer.writeString(2, this.lastName);
    }

    public String getFirstName() {
        return this.firstName;
    }

    public int getHeaderKey() {
        return HEADER;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String toString() {
        String res = "tuple SetWalletUserInfo{";
        res += "}";
        return res;
    }
}
