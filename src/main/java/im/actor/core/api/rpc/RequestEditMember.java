/*
 * Bundles three required values: the group peer in field 1, the user peer in field 2, and the
 * action in field 3 as the int value of an ApiMemberAction. serialize checks each just before
 * writing it, so a null action throws after both peers are in the writer. parse decodes both peers
 * into fresh objects and maps the int back through ApiMemberAction.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiMemberAction;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Changes the membership of userPeer in the group; for JOIN and LEAVE userPeer is the sender.
 */
public class RequestEditMember extends Request<ResponseSeq> {

    public static final int HEADER = 0xb41;
    public static RequestEditMember fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestEditMember(), data);
    }

    private ApiGroupOutPeer groupPeer;
    private ApiUserOutPeer userPeer;
    private ApiMemberAction action;

    public RequestEditMember(ApiGroupOutPeer groupPeer, ApiUserOutPeer userPeer, ApiMemberAction action) {
        this.groupPeer = groupPeer;
        this.userPeer = userPeer;
        this.action = action;
    }

    public RequestEditMember() {

    }

    public ApiGroupOutPeer getGroupPeer() {
        return groupPeer;
    }

    public ApiUserOutPeer getUserPeer() {
        return userPeer;
    }

    public ApiMemberAction getAction() {
        return action;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupPeer = values.getObj(1, new ApiGroupOutPeer());
        this.userPeer = values.getObj(2, new ApiUserOutPeer());
        // Field 3 is read with getInt rather than an optional reader because serialize always
        // writes it. The enum is rebuilt from that int the same way ApiGroupField is in
        // RequestEditGroup.
        this.action = ApiMemberAction.parse(values.getInt(3));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
        if (this.userPeer == null) {
            throw new IOException();
        }
        writer.writeObject(2, this.userPeer);
        if (this.action == null) {
            throw new IOException();
        }
        // The action goes out as getValue(), the int that ApiMemberAction.parse turns back into
        // the enum on the receiving side.
        writer.writeInt(3, this.action.getValue());
    }

    @Override
    public String toString() {
        String res = "rpc EditMember{";
        res += "groupPeer=" + this.groupPeer;
        res += ", userPeer=" + this.userPeer;
        res += ", action=" + this.action;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
