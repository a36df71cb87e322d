/*
 * Carries one page of conversation history: message containers in repeated field 1, the users they
 * refer to in repeated field 2, and an integer count in field 3. parse prepares one blank object
 * per counted entry before calling getRepeatedObj for each list, then reads the count. serialize
 * writes the three fields in the same order. fromBytes builds an empty instance and fills it
 * through Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMessageContainer;
import im.actor.core.api.ApiUser;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of history, its senders, and how many messages the whole filtered history holds.
 */
public class ResponseLoadHistory extends Response {

    public static final int HEADER = 0x5c5;
    public static ResponseLoadHistory fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseLoadHistory(), data);
    }

    private List<ApiMessageContainer> history;
    private List<ApiUser> users;
    private int count;

    public ResponseLoadHistory(List<ApiMessageContainer> history, List<ApiUser> users, int count) {
        this.history = history;
        this.users = users;
        this.count = count;
    }

    public ResponseLoadHistory() {

    }

    public List<ApiMessageContainer> getHistory() {
        return this.history;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // For two entries under field 1, two empty ApiMessageContainer objects are added before
        // getRepeatedObj is called with that list.
        List<ApiMessageContainer> _history = new ArrayList<ApiMessageContainer>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _history.add(new ApiMessageContainer());
        }
        this.history = values.getRepeatedObj(1, _history);
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(2); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(2, _users);
        // count is read from its own field, separate from the history list, so it need not equal
        // the size of the list read above.
        this.count = values.getInt(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.history);
        writer.writeRepeatedObj(2, this.users);
        // count is a primitive and is always written, zero included.
        writer.writeInt(3, this.count);
    }

    @Override
    public String toString() {
        String res = "tuple LoadHistory{";
        res += "history=" + this.history;
        res += ", users=" + this.users;
        res += ", count=" + this.count;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
