package im.actor.core.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Group record as the current user sees it. Only id, accessHash and title are required. The
 * isCan* flags are this user's rights in the group, and parentId is the network or organ the group
 * belongs to.
 */
public class ApiGroup extends BserObject {

    private int id;
    private long accessHash;
    private String title;
    private ApiAvatar avatar;
    private Integer membersCount;
    private Boolean isMember;
    private ApiGroupType groupType;
    private ApiMapValue ext;
    private String about;
    private String shortName;
    private Integer ownerId;
    private Integer parentId;
    private Boolean accessInParent;
    private Boolean isDeleted;
    private Boolean isVerified;
    private Boolean isGuest;
    private Boolean isCanEditAdmins;
    private Boolean isCanLeave;
    private Boolean isCanDelete;
    private Boolean isCanViewMembers;
    private Boolean isCanInviteMembers;
    private Boolean isCanEditInfo;
    private Boolean isCanSendFile;
    private Boolean isCanWriteMessage;
    private List<ApiMember> members;

    /**
     * A group record without its member list.
     */
    public ApiGroup(int id, long accessHash, String title, ApiAvatar avatar, Integer membersCount, Boolean isMember, ApiGroupType groupType, ApiMapValue ext, String about, String shortName, Integer ownerId, Integer parentId, Boolean accessInParent, Boolean isDeleted, Boolean isVerified, Boolean isGuest, Boolean isCanEditAdmins, Boolean isCanLeave, Boolean isCanDelete, Boolean isCanViewMembers, Boolean isCanInviteMembers, Boolean isCanEditInfo, Boolean isCanSendFile, Boolean isCanWriteMessage) {
        this(id, accessHash, title, avatar, membersCount, isMember, groupType, ext, about, shortName, ownerId, parentId,
                accessInParent, isDeleted, isVerified, isGuest, isCanEditAdmins, isCanLeave, isCanDelete, isCanViewMembers,
                isCanInviteMembers, isCanEditInfo, isCanSendFile, isCanWriteMessage, new ArrayList<>());
    }

    public ApiGroup(int id, long accessHash, String title, ApiAvatar avatar, Integer membersCount, Boolean isMember, ApiGroupType groupType, ApiMapValue ext, String about, String shortName, Integer ownerId, Integer parentId, Boolean accessInParent, Boolean isDeleted, Boolean isVerified, Boolean isGuest, Boolean isCanEditAdmins, Boolean isCanLeave, Boolean isCanDelete, Boolean isCanViewMembers, Boolean isCanInviteMembers, Boolean isCanEditInfo, Boolean isCanSendFile, Boolean isCanWriteMessage, List<ApiMember> members) {
        this.id = id;
        this.accessHash = accessHash;
        this.title = title;
        this.avatar = avatar;
        this.membersCount = membersCount;
        this.isMember = isMember;
        this.groupType = groupType;
        this.ext = ext;
        this.about = about;
        this.shortName = shortName;
        this.ownerId = ownerId;
        this.parentId = parentId;
        this.accessInParent = accessInParent;
        this.isDeleted = isDeleted;
        this.isVerified = isVerified;
        this.isGuest = isGuest;
        this.isCanEditAdmins = isCanEditAdmins;
        this.isCanLeave = isCanLeave;
        this.isCanDelete = isCanDelete;
        this.isCanViewMembers = isCanViewMembers;
        this.isCanInviteMembers = isCanInviteMembers;
        this.isCanEditInfo = isCanEditInfo;
        this.isCanSendFile = isCanSendFile;
        this.isCanWriteMessage = isCanWriteMessage;
        this.members = members;
    }

    public ApiGroup() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getInt(1);
        this.accessHash = values.getLong(2);
        this.title = values.getString(3);
        this.avatar = values.optObj(4, new ApiAvatar());
        this.membersCount = values.optInt(5);
        this.isMember = values.optBool(6);
        int val_groupType = values.getInt(7, 0);
        if (val_groupType != 0) {
            this.groupType = ApiGroupType.parse(val_groupType);
        }
        this.ext = values.optObj(8, new ApiMapValue());
        this.about = values.optString(9);
        this.shortName = values.optString(10);
        this.ownerId = values.optInt(11);
        this.parentId = values.optInt(12);
        this.accessInParent = values.optBool(13);
        this.isDeleted = values.optBool(14);
        this.isVerified = values.optBool(15);
        this.isGuest = values.optBool(16);
        this.isCanEditAdmins = values.optBool(17);
        this.isCanLeave = values.optBool(18);
        this.isCanDelete = values.optBool(19);
        this.isCanViewMembers = values.optBool(20);
        this.isCanInviteMembers = values.optBool(21);
        this.isCanEditInfo = values.optBool(22);
        this.isCanSendFile = values.optBool(23);
        this.isCanWriteMessage = values.optBool(24);
        List<ApiMember> _members = new ArrayList<ApiMember>();
        for (int i = 0; i < values.getRepeatedCount(25); i ++) {
            _members.add(new ApiMember());
        }
        this.members = values.getRepeatedObj(25, _members);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.id);
        writer.writeLong(2, this.accessHash);
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(3, this.title);
        if (this.avatar != null) {
            writer.writeObject(4, this.avatar);
        }
        if (this.membersCount != null) {
            writer.writeInt(5, this.membersCount);
        }
        if (this.isMember != null) {
            writer.writeBool(6, this.isMember);
        }
        if (this.groupType != null) {
            writer.writeInt(7, this.groupType.getValue());
        }
        if (this.ext != null) {
            writer.writeObject(8, this.ext);
        }
        if (this.about != null) {
            writer.writeString(9, this.about);
        }
        if (this.shortName != null) {
            writer.writeString(10, this.shortName);
        }
        if (this.ownerId != null) {
            writer.writeInt(11, this.ownerId);
        }
        if (this.parentId != null) {
            writer.writeInt(12, this.parentId);
        }
        if (this.accessInParent != null) {
            writer.writeBool(13, this.accessInParent);
        }
        if (this.isDeleted != null) {
            writer.writeBool(14, this.isDeleted);
        }
        if (this.isVerified != null) {
            writer.writeBool(15, this.isVerified);
        }
        if (this.isGuest != null) {
            writer.writeBool(16, this.isGuest);
        }
        if (this.isCanEditAdmins != null) {
            writer.writeBool(17, this.isCanEditAdmins);
        }
        if (this.isCanLeave != null) {
            writer.writeBool(18, this.isCanLeave);
        }
        if (this.isCanDelete != null) {
            writer.writeBool(19, this.isCanDelete);
        }
        if (this.isCanViewMembers != null) {
            writer.writeBool(20, this.isCanViewMembers);
        }
        if (this.isCanInviteMembers != null) {
            writer.writeBool(21, this.isCanInviteMembers);
        }
        if (this.isCanEditInfo != null) {
            writer.writeBool(22, this.isCanEditInfo);
        }
        if (this.isCanSendFile != null) {
            writer.writeBool(23, this.isCanSendFile);
        }
        if (this.isCanWriteMessage != null) {
            writer.writeBool(24, this.isCanWriteMessage);
        }
        writer.writeRepeatedObj(25, this.members);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct Group{";
        res += "id=" + this.id;
        res += ", title=" + this.title;
        res += ", avatar=" + (this.avatar != null ? "set" : "empty");
        res += ", membersCount=" + this.membersCount;
        res += ", isMember=" + this.isMember;
        res += ", groupType=" + this.groupType;
        res += ", ext=" + this.ext;
        res += ", about=" + this.about;
        res += ", shortName=" + this.shortName;
        res += ", ownerId=" + this.ownerId;
        res += ", parentId=" + this.parentId;
        res += ", accessInParent=" + this.accessInParent;
        res += ", isDeleted=" + this.isDeleted;
        res += ", isVerified=" + this.isVerified;
        res += ", isGuest=" + this.isGuest;
        res += ", isCanEditAdmins=" + this.isCanEditAdmins;
        res += ", isCanLeave=" + this.isCanLeave;
        res += ", isCanDelete=" + this.isCanDelete;
        res += ", isCanViewMembers=" + this.isCanViewMembers;
        res += ", isCanInviteMembers=" + this.isCanInviteMembers;
        res += ", isCanEditInfo=" + this.isCanEditInfo;
        res += ", isCanSendFile=" + this.isCanSendFile;
        res += ", isCanWriteMessage=" + this.isCanWriteMessage;
        res += ", members=" + this.members;
        res += "}";
        return res;
    }

    public List<ApiMember> getMembers() {
        return this.members;
    }

    public String getAbout() {
        return this.about;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public ApiAvatar getAvatar() {
        return this.avatar;
    }

    public ApiMapValue getExt() {
        return this.ext;
    }

    public ApiGroupType getGroupType() {
        return this.groupType;
    }

    public int getId() {
        return this.id;
    }

    public Integer getMembersCount() {
        return this.membersCount;
    }

    public Integer getOwnerId() {
        return this.ownerId;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getTitle() {
        return this.title;
    }

    @JsonProperty("accessInParent")
    public Boolean accessInParent() {
        return this.accessInParent;
    }

    @JsonProperty("isCanDelete")
    public Boolean isCanDelete() {
        return this.isCanDelete;
    }

    @JsonProperty("isCanEditAdmins")
    public Boolean isCanEditAdmins() {
        return this.isCanEditAdmins;
    }

    @JsonProperty("isCanEditInfo")
    public Boolean isCanEditInfo() {
        return this.isCanEditInfo;
    }

    @JsonProperty("isCanInviteMembers")
    public Boolean isCanInviteMembers() {
        return this.isCanInviteMembers;
    }

    @JsonProperty("isCanLeave")
    public Boolean isCanLeave() {
        return this.isCanLeave;
    }

    @JsonProperty("isCanSendFile")
    public Boolean isCanSendFile() {
        return this.isCanSendFile;
    }

    @JsonProperty("isCanViewMembers")
    public Boolean isCanViewMembers() {
        return this.isCanViewMembers;
    }

    @JsonProperty("isCanWriteMessage")
    public Boolean isCanWriteMessage() {
        return this.isCanWriteMessage;
    }

    @JsonProperty("isDeleted")
    public Boolean isDeleted() {
        return this.isDeleted;
    }

    @JsonProperty("isGuest")
    public Boolean isGuest() {
        return this.isGuest;
    }

    @JsonProperty("isMember")
    public Boolean isMember() {
        return this.isMember;
    }

    @JsonProperty("isVerified")
    public Boolean isVerified() {
        return this.isVerified;
    }
}
