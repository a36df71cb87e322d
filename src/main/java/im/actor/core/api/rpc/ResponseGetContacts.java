/*
 * Carries a contacts response: a list of users, a not-changed flag and a list of user peers, moved
 * to and from the Bser format. fromBytes hands an empty instance to Bser.parse, whose parse step
 * fills the three fields from ids 1, 2 and 3. serialize writes them back under the same ids, so
 * parse and serialize must stay paired id for id.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetContacts extends Response {

    public static final int HEADER = 0x58;
    public static ResponseGetContacts fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetContacts(), data);
    }

    private List<ApiUser> users;
    private boolean isNotChanged;
    private List<ApiUserOutPeer> userPeers;

    public ResponseGetContacts(List<ApiUser> users, boolean isNotChanged, List<ApiUserOutPeer> userPeers) {
        this.users = users;
        this.isNotChanged = isNotChanged;
        this.userPeers = userPeers;
    }

    public ResponseGetContacts() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Builds one blank ApiUser for each repeated entry under id 1 and hands that list to
        // getRepeatedObj, whose returned list becomes users. With zero entries the list is empty.
        List<ApiUser> _users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(1, _users);
        this.isNotChanged = values.getBool(2);
        List<ApiUserOutPeer> _userPeers = new ArrayList<ApiUserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(3); i ++) {
            _userPeers.add(new ApiUserOutPeer());
        }
        this.userPeers = values.getRepeatedObj(3, _userPeers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.users);
        writer.writeBool(2, this.isNotChanged);
        writer.writeRepeatedObj(3, this.userPeers);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiUserOutPeer> getUserPeers() {
        return this.userPeers;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    /**
     * Jackson would name this boolean getter notChanged by dropping the is prefix; the annotation
     * keeps the JSON key as isNotChanged.
     */
    @JsonProperty("isNotChanged")
    public boolean isNotChanged() {
        return this.isNotChanged;
    }

    @Override
    public String toString() {
        // The text names only the type and never includes field values.
        String res = "";
        res += "tuple GetContacts{" + "}";
        return res;
    }
}
