/*
 * Carries the users and groups of a referenced-entities reply, plus an optional byte payload, and
 * converts them to and from Bser data. Users sit in field 1, groups in field 2 and the bytes in
 * field 3. parse reads them in that order and serialize writes them in the same order. fromBytes
 * feeds a blank instance and the raw bytes to Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiUser;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetReferencedEntitites extends Response {

    public static ResponseGetReferencedEntitites fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetReferencedEntitites(), data);
    }

    public static final int HEADER = 0xa45;
    private List<ApiUser> users;
    private List<ApiGroup> groups;
    private byte[] zip;

    public ResponseGetReferencedEntitites(List<ApiUser> users, List<ApiGroup> groups, byte[] zip) {
        this.users = users;
        this.groups = groups;
        this.zip = zip;
    }

    public ResponseGetReferencedEntitites() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One blank ApiUser is made per entry counted in field 1, giving getRepeatedObj instances
        // to read into; the groups below follow the same pattern on field 2.
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(1, _users);
        List<ApiGroup> _groups = new ArrayList<ApiGroup>();
        for (int i = 0; i < values.getRepeatedCount(2); i ++) {
            _groups.add(new ApiGroup());
        }
        this.groups = values.getRepeatedObj(2, _groups);
        // optBytes is the optional read, so zip can end up null when field 3 is not present.
        this.zip = values.optBytes(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.users);
        writer.writeRepeatedObj(2, this.groups);
        // A null zip is skipped rather than written, so a reply without field 3 serializes back
        // without it.
        if (this.zip != null) {
            writer.writeBytes(3, this.zip);
        }
    }

    public List<ApiGroup> getGroups() {
        return this.groups;
    }

    @Override
    public String toString() {
        String res = "tuple GetReferencedEntitites{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public byte[] getZip() {
        return this.zip;
    }
}
