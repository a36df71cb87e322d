/*
 * Asks for the users and groups named by two lists of peers, with users under field 1 and groups
 * under field 2. parse rebuilds both lists from repeated fields, and serialize writes them back in
 * the same order. fromBytes decodes into an empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RequestGetReferencedEntitites extends Request<ResponseGetReferencedEntitites> {

    public static final int HEADER = 0xa44;
    public static RequestGetReferencedEntitites fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestGetReferencedEntitites(), data);
    }

    private List<ApiUserOutPeer> users;
    private List<ApiGroupOutPeer> groups;

    public RequestGetReferencedEntitites(List<ApiUserOutPeer> users, List<ApiGroupOutPeer> groups) {
        this.users = users;
        this.groups = groups;
    }

    public RequestGetReferencedEntitites() {

    }

    public List<ApiUserOutPeer> getUsers() {
        return users;
    }

    public List<ApiGroupOutPeer> getGroups() {
        return groups;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // parse makes one empty ApiUserOutPeer for each entry counted by getRepeatedCount and
        // passes that list to getRepeatedObj, whose result is stored. For example, three user
        // entries on the wire give three placeholders, so each entry has an instance to decode
        // into.
        List<ApiUserOutPeer> _users = new ArrayList<ApiUserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _users.add(new ApiUserOutPeer());
        }
        this.users = values.getRepeatedObj(1, _users);
        // Groups follow the same pattern, on field 2 with ApiGroupOutPeer placeholders.
        List<ApiGroupOutPeer> _groups = new ArrayList<ApiGroupOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(2); i ++) {
            _groups.add(new ApiGroupOutPeer());
        }
        this.groups = values.getRepeatedObj(2, _groups);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Unlike the required fields in sibling requests, the two lists get no null check before
        // writing.
        writer.writeRepeatedObj(1, this.users);
        writer.writeRepeatedObj(2, this.groups);
    }

    @Override
    public String toString() {
        String res = "rpc GetReferencedEntitites{";
        res += "users=" + this.users;
        res += ", groups=" + this.groups;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
