/*
 * Carries a difference response: a sequence number, an opaque state blob, lists of users, groups,
 * updates and messages, a needMore flag, and lists of user and group peer references. fromBytes
 * gives an empty instance to Bser.parse; parse then reads each field by its Bser id, and serialize
 * writes the same fields under the same ids. The ids do not follow the declaration order (groups
 * is 6, updates 4, messages 7, needMore 5). A field is therefore bound to its id rather than its
 * position, and any new field needs a matching id in both methods.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiMessageContainer;
import im.actor.core.api.ApiUpdateContainer;
import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetDifference extends Response {

    public static final int HEADER = 0xc;
    public static ResponseGetDifference fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetDifference(), data);
    }

    private int seq;
    private byte[] state;
    private List<ApiUser> users;
    private List<ApiGroup> groups;
    private List<ApiUpdateContainer> updates;
    private List<ApiMessageContainer> messages;
    private boolean needMore;
    private List<ApiUserOutPeer> usersRefs;
    private List<ApiGroupOutPeer> groupsRefs;

    public ResponseGetDifference(int seq, byte[] state, List<ApiUser> users, List<ApiGroup> groups, List<ApiUpdateContainer> updates, List<ApiMessageContainer> messages, boolean needMore, List<ApiUserOutPeer> usersRefs, List<ApiGroupOutPeer> groupsRefs) {
        this.seq = seq;
        this.state = state;
        this.users = users;
        this.groups = groups;
        this.updates = updates;
        this.messages = messages;
        this.needMore = needMore;
        this.usersRefs = usersRefs;
        this.groupsRefs = groupsRefs;
    }

    public ResponseGetDifference() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        // Each repeated field is read the same way: one blank object per entry under its id,
        // passed to getRepeatedObj, whose result is stored. For example, three entries under id 3
        // give three ApiUser placeholders and a three-element users list.
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(3); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(3, _users);
        List<ApiGroup> _groups = new ArrayList<ApiGroup>();
        for (int i = 0; i < values.getRepeatedCount(6); i ++) {
            _groups.add(new ApiGroup());
        }
        this.groups = values.getRepeatedObj(6, _groups);
        List<ApiUpdateContainer> _updates = new ArrayList<ApiUpdateContainer>();
        for (int i = 0; i < values.getRepeatedCount(4); i ++) {
            _updates.add(new ApiUpdateContainer());
        }
        this.updates = values.getRepeatedObj(4, _updates);
        List<ApiMessageContainer> _messages = new ArrayList<ApiMessageContainer>();
        for (int i = 0; i < values.getRepeatedCount(7); i ++) {
            _messages.add(new ApiMessageContainer());
        }
        this.messages = values.getRepeatedObj(7, _messages);
        // needMore is read from id 5 even though it sits between the lists with ids 7 and 8.
        this.needMore = values.getBool(5);
        List<ApiUserOutPeer> _usersRefs = new ArrayList<ApiUserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(8); i ++) {
            _usersRefs.add(new ApiUserOutPeer());
        }
        this.usersRefs = values.getRepeatedObj(8, _usersRefs);
        List<ApiGroupOutPeer> _groupsRefs = new ArrayList<ApiGroupOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(9); i ++) {
            _groupsRefs.add(new ApiGroupOutPeer());
        }
        this.groupsRefs = values.getRepeatedObj(9, _groupsRefs);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // Only state is checked for null here; seq and needMore are primitives, and the lists go
        // straight to writeRepeatedObj.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        writer.writeRepeatedObj(3, this.users);
        writer.writeRepeatedObj(6, this.groups);
        writer.writeRepeatedObj(4, this.updates);
        writer.writeRepeatedObj(7, this.messages);
        writer.writeBool(5, this.needMore);
        writer.writeRepeatedObj(8, this.usersRefs);
        writer.writeRepeatedObj(9, this.groupsRefs);
    }

    public List<ApiGroup> getGroups() {
        return this.groups;
    }

    public List<ApiGroupOutPeer> getGroupsRefs() {
        return this.groupsRefs;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiMessageContainer> getMessages() {
        return this.messages;
    }

    public int getSeq() {
        return this.seq;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this response.
     */
    public byte[] getState() {
        return this.state;
    }

    public List<ApiUpdateContainer> getUpdates() {
        return this.updates;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public List<ApiUserOutPeer> getUsersRefs() {
        return this.usersRefs;
    }

    /**
     * needMore() does not follow the get/is naming, so Jackson would not see it as a property
     * without this annotation. The annotation exposes it under the key needMore.
     */
    @JsonProperty("needMore")
    public boolean needMore() {
        return this.needMore;
    }

    @Override
    public String toString() {
        // Prints only the type name, none of the fields.
        String res = "";
        res += "tuple GetDifference{" + "}";
        return res;
    }
}
