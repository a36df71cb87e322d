/*
 * Carries a page of group members: members in repeated field 1, their users in repeated field 2,
 * and an optional byte cursor in field 3. parse fills the lists through the usual blank-object
 * preparation and reads the cursor with optBytes. serialize writes the lists and writes field 3
 * only when the cursor is present, so a null cursor survives a round trip as an absent field.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMember;
import im.actor.core.api.ApiUser;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of members with their users; next is the cursor of the following page, null after the
 * last.
 */
public class ResponseLoadMembers extends Response {

    public static final int HEADER = 0xb44;
    public static ResponseLoadMembers fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseLoadMembers(), data);
    }

    private List<ApiMember> members;
    private List<ApiUser> users;
    private byte[] next;

    public ResponseLoadMembers(List<ApiMember> members, List<ApiUser> users, byte[] next) {
        this.members = members;
        this.users = users;
        this.next = next;
    }

    public ResponseLoadMembers() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One empty ApiMember is prepared per entry counted under field 1, and likewise one
        // ApiUser per entry under field 2.
        List<ApiMember> _members = new ArrayList<ApiMember>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _members.add(new ApiMember());
        }
        this.members = values.getRepeatedObj(1, _members);
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(2); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(2, _users);
        // Field 3 is optional, so optBytes leaves next null when the message carries no cursor.
        this.next = values.optBytes(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.members);
        writer.writeRepeatedObj(2, this.users);
        // Leaving the field out rather than failing keeps null meaningful, because parse reads an
        // absent field 3 back as null.
        if (this.next != null) {
            writer.writeBytes(3, this.next);
        }
    }

    @Override
    public String toString() {
        // Only the members list is printed; users and the cursor are left out of the text.
        String res = "tuple LoadMembers{";
        res += "members=" + this.members;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiMember> getMembers() {
        return this.members;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public byte[] getNext() {
        return this.next;
    }
}
