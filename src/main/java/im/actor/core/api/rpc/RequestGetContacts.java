/*
 * Asks for the contact list and sends the hash the client holds, so the answer can report that
 * nothing changed. The hash travels as a string under field number 1, which parse reads and
 * serialize writes.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * isNotChanged comes back true when the contact list still has this hash.
 */
public class RequestGetContacts extends Request<ResponseGetContacts> {

    public static final int HEADER = 0x57;
    public static RequestGetContacts fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetContacts(), data);
    }

    private String contactsHash;

    public RequestGetContacts(String contactsHash) {
        this.contactsHash = contactsHash;
    }

    public RequestGetContacts() {

    }

    public String getContactsHash() {
        return contactsHash;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.contactsHash = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The hash is required: a null one makes serialize throw an IOException with nothing
        // written, so the caller must always supply some string.
        if (this.contactsHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.contactsHash);
    }

    @Override
    public String toString() {
        String res = "rpc GetContacts{";
        res += "contactsHash=" + this.contactsHash;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
