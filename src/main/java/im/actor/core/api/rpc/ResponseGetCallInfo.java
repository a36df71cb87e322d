/*
 * Describes a call as returned by a call-info request: a peer, lists of group and user out-peers,
 * an event bus id and three optional boolean flags, mapped to Bser fields 1 through 7. fromBytes
 * gives an empty instance to Bser.parse, which fills it through parse, and serialize writes the
 * same numbers back. The peer and the event bus id are required when serializing. The flags are
 * written only when set, so null means absent rather than false.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiPeer;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetCallInfo extends Response {

    public static final int HEADER = 0xa2e;
    public static ResponseGetCallInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetCallInfo(), data);
    }

    private ApiPeer peer;
    private List<ApiGroupOutPeer> groups;
    private List<ApiUserOutPeer> users;
    private String eventBusId;
    /**
     * These are boxed Booleans so that a flag can be null, which keeps a flag that was never set
     * apart from one set to false.
     */
    private Boolean isAudioOnlyCall;
    private Boolean isVideoOnlyCall;
    private Boolean isVideoPreferred;

    public ResponseGetCallInfo(ApiPeer peer, List<ApiGroupOutPeer> groups, List<ApiUserOutPeer> users, String eventBusId, Boolean isAudioOnlyCall, Boolean isVideoOnlyCall, Boolean isVideoPreferred) {
        this.peer = peer;
        this.groups = groups;
        this.users = users;
        this.eventBusId = eventBusId;
        this.isAudioOnlyCall = isAudioOnlyCall;
        this.isVideoOnlyCall = isVideoOnlyCall;
        this.isVideoPreferred = isVideoPreferred;
    }

    public ResponseGetCallInfo() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        // Repeated objects are decoded into instances supplied by the caller, so one empty
        // ApiGroupOutPeer is created per entry first. With three entries in field 2, three
        // placeholders are built and then filled by getRepeatedObj.
        List<ApiGroupOutPeer> _groups = new ArrayList<ApiGroupOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(2); i ++) {
            _groups.add(new ApiGroupOutPeer());
        }
        this.groups = values.getRepeatedObj(2, _groups);
        // The same placeholder step for the user out-peers in field 3.
        List<ApiUserOutPeer> _users = new ArrayList<ApiUserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(3); i ++) {
            _users.add(new ApiUserOutPeer());
        }
        this.users = values.getRepeatedObj(3, _users);
        this.eventBusId = values.getString(4);
        this.isAudioOnlyCall = values.optBool(5);
        this.isVideoOnlyCall = values.optBool(6);
        this.isVideoPreferred = values.optBool(7);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // peer and eventBusId are each checked just before their own write. The eventBusId check
        // runs only after fields 1 to 3 have already been written.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeRepeatedObj(2, this.groups);
        writer.writeRepeatedObj(3, this.users);
        if (this.eventBusId == null) {
            throw new IOException();
        }
        writer.writeString(4, this.eventBusId);
        // Each flag is written only when non-null, so an unset flag is left out of the output
        // instead of being sent as false.
        if (this.isAudioOnlyCall != null) {
            writer.writeBool(5, this.isAudioOnlyCall);
        }
        if (this.isVideoOnlyCall != null) {
            writer.writeBool(6, this.isVideoOnlyCall);
        }
        if (this.isVideoPreferred != null) {
            writer.writeBool(7, this.isVideoPreferred);
        }
    }

    public String getEventBusId() {
        return eventBusId;
    }

    public List<ApiGroupOutPeer> getGroups() {
        return groups;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiPeer getPeer() {
        return peer;
    }

    public List<ApiUserOutPeer> getUsers() {
        return users;
    }

    /**
     * The annotation fixes the JSON property name for these is-prefixed getters that return a
     * boxed Boolean.
     */
    @JsonProperty("isAudioOnlyCall")
    public Boolean isAudioOnlyCall() {
        return isAudioOnlyCall;
    }

    @JsonProperty("isVideoOnlyCall")
    public Boolean isVideoOnlyCall() {
        return isVideoOnlyCall;
    }

    @JsonProperty("isVideoPreferred")
    public Boolean isVideoPreferred() {
        return isVideoPreferred;
    }

    @Override
    public String toString() {
        String res = "tuple GetCallInfo{}";
        return res;
    }
}
