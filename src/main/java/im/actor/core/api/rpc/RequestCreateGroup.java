/*
 * Encodes a group-creation request in seven numbered fields: rid, title and users first, then four
 * optional ones. title must be set or serialize throws. groupType, organId, ext and copyGroup are
 * written only when non-null, and are read back with readers that tolerate their absence.
 * groupType travels as its int value, and a read value of 0 counts as no type.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiCopyGroup;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * organId is the organ or network the new group is created in, if any.
 */
public class RequestCreateGroup extends Request<ResponseCreateGroup> {

    public static final int HEADER = 0xd9;
    public static RequestCreateGroup fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCreateGroup(), data);
    }

    private long rid;
    private String title;
    private List<ApiUserOutPeer> users;
    private ApiGroupType groupType;
    /**
     * Boxed so that null can mark the value as unset; serialize then omits field 5.
     */
    private Integer organId;
    private ApiMapValue ext;
    private ApiCopyGroup copyGroup;

    public RequestCreateGroup(long rid, String title, List<ApiUserOutPeer> users, ApiGroupType groupType, Integer organId, ApiMapValue ext, ApiCopyGroup copyGroup) {
        this.rid = rid;
        this.title = title;
        this.users = users;
        this.groupType = groupType;
        this.organId = organId;
        this.ext = ext;
        this.copyGroup = copyGroup;
    }

    public RequestCreateGroup() {

    }

    public long getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public List<ApiUserOutPeer> getUsers() {
        return users;
    }

    public ApiGroupType getGroupType() {
        return groupType;
    }

    public Integer getOrganId() {
        return organId;
    }

    public ApiMapValue getExt() {
        return ext;
    }

    public ApiCopyGroup getCopyGroup() {
        return copyGroup;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.rid = values.getLong(1);
        this.title = values.getString(2);
        // The repeated objects are decoded into instances the caller supplies, so this loop first
        // makes one empty ApiUserOutPeer per stored entry. With three entries in field 3 it adds
        // three blanks, which getRepeatedObj then fills. With no entries the list stays empty.
        List<ApiUserOutPeer> _users = new ArrayList<ApiUserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(3); i ++) {
            _users.add(new ApiUserOutPeer());
        }
        this.users = values.getRepeatedObj(3, _users);
        // A missing field 4 reads as the default 0, and 0 is taken as no type, so groupType stays
        // null. This matches serialize, which skips field 4 when groupType is null. For example,
        // an absent field gives 0 and groupType stays null, while a non-zero value goes through
        // ApiGroupType.parse.
        int val_groupType = values.getInt(4, 0);
        if (val_groupType != 0) {
            this.groupType = ApiGroupType.parse(val_groupType);
        }
        // Fields 5 to 7 use the opt readers because serialize writes them only when they are set.
        this.organId = values.optInt(5);
        this.ext = values.optObj(6, new ApiMapValue());
        this.copyGroup = values.optObj(7, new ApiCopyGroup());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.rid);
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(2, this.title);
        writer.writeRepeatedObj(3, this.users);
        if (this.groupType != null) {
            writer.writeInt(4, this.groupType.getValue());
        }
        if (this.organId != null) {
            writer.writeInt(5, this.organId);
        }
        if (this.ext != null) {
            writer.writeObject(6, this.ext);
        }
        if (this.copyGroup != null) {
            writer.writeObject(7, this.copyGroup);
        }
    }

    @Override
    public String toString() {
        String res = "rpc CreateGroup{";
        res += "rid=" + this.rid;
        res += ", title=" + this.title;
        res += ", users=" + this.users;
        res += ", groupType=" + this.groupType;
        res += ", organId=" + this.organId;
        res += ", ext=" + this.ext;
        res += ", copyGroup=" + this.copyGroup;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
