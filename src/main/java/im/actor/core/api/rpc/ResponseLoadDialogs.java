/*
 * Carries the result of loading dialogs: lists of groups, users and dialogs that travel as
 * repeated fields 1, 2 and 3 of a Bser message. fromBytes creates an empty instance with the
 * no-argument constructor and has Bser.parse fill it through parse. serialize writes the same
 * three fields back in the same order. getHeaderKey reports HEADER so the type can be told apart
 * from other responses.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiDialog;
import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiUser;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversations and the groups and users they name.
 */
public class ResponseLoadDialogs extends Response {

    /**
     * Value returned by getHeaderKey to identify this response type among the others.
     */
    public static final int HEADER = 0x5c8;
    /**
     * Hands a fresh empty instance to Bser.parse, which decodes the bytes into it through parse
     * and returns it.
     */
    public static ResponseLoadDialogs fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseLoadDialogs(), data);
    }

    private List<ApiGroup> groups;
    private List<ApiUser> users;
    private List<ApiDialog> dialogs;

    /**
     * The lists are stored as passed, without copying, and the getters below return these same
     * references.
     */
    public ResponseLoadDialogs(List<ApiGroup> groups, List<ApiUser> users, List<ApiDialog> dialogs) {
        this.groups = groups;
        this.users = users;
        this.dialogs = dialogs;
    }

    public ResponseLoadDialogs() {

    }

    public List<ApiGroup> getGroups() {
        return this.groups;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public List<ApiDialog> getDialogs() {
        return this.dialogs;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each list is prepared with one blank object per entry counted under its field, so
        // getRepeatedObj has an instance for every entry. With three groups under field 1, three
        // empty ApiGroup objects are made. A count of zero leaves the prepared list empty.
        List<ApiGroup> _groups = new ArrayList<ApiGroup>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _groups.add(new ApiGroup());
        }
        this.groups = values.getRepeatedObj(1, _groups);
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(2); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(2, _users);
        List<ApiDialog> _dialogs = new ArrayList<ApiDialog>();
        for (int i = 0; i < values.getRepeatedCount(3); i ++) {
            _dialogs.add(new ApiDialog());
        }
        this.dialogs = values.getRepeatedObj(3, _dialogs);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // These field numbers must match the ones read in parse, or a round trip would put the
        // lists in the wrong places.
        writer.writeRepeatedObj(1, this.groups);
        writer.writeRepeatedObj(2, this.users);
        writer.writeRepeatedObj(3, this.dialogs);
    }

    @Override
    public String toString() {
        String res = "tuple LoadDialogs{";
        res += "groups=" + this.groups;
        res += ", users=" + this.users;
        res += ", dialogs=" + this.dialogs;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
