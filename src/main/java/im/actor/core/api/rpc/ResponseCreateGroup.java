/*
 * Answers a group-creation call with a sequence number, an opaque state byte array, a date, the
 * created ApiGroup, and two lists: users and user out peers. The field numbers are not in line
 * order. date is field 6 even though it sits between state at 2 and group at 3, and both parse and
 * serialize follow this same layout.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseCreateGroup extends Response {

    public static final int HEADER = 0xd8;
    public static ResponseCreateGroup fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCreateGroup(), data);
    }

    private int seq;
    private byte[] state;
    private long date;
    private ApiGroup group;
    private List<ApiUser> users;
    private List<ApiUserOutPeer> userPeers;

    public ResponseCreateGroup(int seq, byte[] state, long date, ApiGroup group, List<ApiUser> users, List<ApiUserOutPeer> userPeers) {
        this.seq = seq;
        this.state = state;
        this.date = date;
        this.group = group;
        this.users = users;
        this.userPeers = userPeers;
    }

    public ResponseCreateGroup() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        // date is read under number 6, matching the writeLong(6, ...) in serialize, not the
        // position it has among the other lines.
        this.date = values.getLong(6);
        this.group = values.getObj(3, new ApiGroup());
        // Each repeated field is pre-filled with blank objects, one per entry, before
        // getRepeatedObj decodes into them. users come from field 4 and userPeers from field 5.
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(4); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(4, _users);
        List<ApiUserOutPeer> _userPeers = new ArrayList<ApiUserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(5); i ++) {
            _userPeers.add(new ApiUserOutPeer());
        }
        this.userPeers = values.getRepeatedObj(5, _userPeers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // state and group are required. A null group throws after seq, state and date have been
        // written. The two lists are passed to writeRepeatedObj as they are.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        writer.writeLong(6, this.date);
        if (this.group == null) {
            throw new IOException();
        }
        writer.writeObject(3, this.group);
        writer.writeRepeatedObj(4, this.users);
        writer.writeRepeatedObj(5, this.userPeers);
    }

    @Override
    public String toString() {
        return "tuple CreateGroup{}";
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public int getSeq() {
        return this.seq;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it are seen by this object.
     */
    public byte[] getState() {
        return this.state;
    }

    public long getDate() {
        return this.date;
    }

    public ApiGroup getGroup() {
        return this.group;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public List<ApiUserOutPeer> getUserPeers() {
        return this.userPeers;
    }
}
