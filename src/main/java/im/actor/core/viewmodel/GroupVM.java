/*
 * Holds one group's details and rights as observable values. The constructor fixes the id and
 * type, then runs update, which is also the path for every later version of the group. Every value
 * model is final and is changed in place by update, so a view keeps the same object it first bound
 * to. Null server fields become defaults here: counts and owner fall to 0, a flag is true only
 * when the server sent exactly true, and the account number is pulled out of the ext map.
 */
package im.actor.core.viewmodel;

import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiStringValue;
import im.actor.core.entity.Avatar;
import im.actor.core.entity.Group;
import im.actor.core.entity.GroupType;
import im.actor.runtime.mvvm.ValueModel;

/**
 * A group as the screens show it: each detail is a value that views follow. The messenger makes it
 * from the stored {@link Group} and passes every later version of the group to {@link #update}.
 */
public class GroupVM {

    /**
     * Set once from the first Group. update never touches id or groupType, so a later version with
     * another type leaves these as they were.
     */
    private final int id;
    private final GroupType groupType;
    private final ValueModel<String> name = new ValueModel<>(null);
    private final ValueModel<Avatar> avatar = new ValueModel<>(null);
    private final ValueModel<String> about = new ValueModel<>(null);
    private final ValueModel<String> shortName = new ValueModel<>(null);
    private final ValueModel<ApiMapValue> ext = new ValueModel<>(null);
    /**
     * A null from the server is mapped to 0 again in update, so 0 also stands for an absent count
     * or owner.
     */
    private final ValueModel<Integer> membersCount = new ValueModel<>(0);
    private final ValueModel<Integer> ownerId = new ValueModel<>(0);
    /**
     * Unlike ownerId, parentId keeps a null from the server.
     */
    private final ValueModel<Integer> parentId = new ValueModel<>(null);
    private final ValueModel<Boolean> accessInParent = new ValueModel<>(false);
    /**
     * Not sent on its own: update derives it from ext, and it is null when ext has no string item
     * under that key.
     */
    private final ValueModel<String> accountNumber = new ValueModel<>(null);
    private final ValueModel<Boolean> isMember = new ValueModel<>(false);
    private final ValueModel<Boolean> isDeleted = new ValueModel<>(false);
    private final ValueModel<Boolean> isVerified = new ValueModel<>(false);
    private final ValueModel<Boolean> isGuest = new ValueModel<>(false);
    /**
     * These starting values are replaced by the update call in the constructor before any getter
     * can return them.
     */
    private final ValueModel<Boolean> isCanJoin = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanCall = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanEditAdmins = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanViewAdmins = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanLeave = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanDelete = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanViewMembers = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanInviteMembers = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanKickInvited = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanKickAnyone = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanEditInfo = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanSendFile = new ValueModel<>(false);
    private final ValueModel<Boolean> isCanWriteMessage = new ValueModel<>(false);

    public GroupVM(Group group) {
        id = group.getGroupId();
        groupType = group.getGroupType();
        // Field initializers have already created every value model, so update can change them
        // here.
        update(group);
    }

    /**
     * Takes the details of a newer version of the group. Rights the server does not name follow
     * from the named ones: joining needs a group one is not in, calls need membership, kicking and
     * viewing admins follow the admin-editing and member-viewing rights.
     */
    public void update(Group group) {
        // The raw server fields come from the wrapped ApiGroup. Membership, deletion, avatar and
        // admin editing come from Group's own accessors.
        ApiGroup g = group.getWrapped();
        name.change(g.getTitle());
        avatar.change(group.getAvatar());
        about.change(g.getAbout());
        shortName.change(g.getShortName());
        ext.change(g.getExt());
        // A version without a count shows 0; it does not keep the previous count.
        membersCount.change(g.getMembersCount() != null ? g.getMembersCount() : 0);
        ownerId.change(g.getOwnerId() != null ? g.getOwnerId() : 0);
        parentId.change(g.getParentId());
        // accessInParent is a Boolean, so null and false both give false.
        accessInParent.change(Boolean.TRUE.equals(g.accessInParent()));
        // Reads the raw ext rather than the ext value model. Example: an item keyed
        // "accountNumber" holding a string value gives that text; a non-string value under the key
        // gives null.
        accountNumber.change(extString(g.getExt(), "accountNumber"));
        isMember.change(group.isMember());
        isDeleted.change(group.isDeleted());
        isVerified.change(Boolean.TRUE.equals(g.isVerified()));
        isGuest.change(Boolean.TRUE.equals(g.isGuest()));
        // Traced: member gives false; not a member but deleted gives false; not a member and not
        // deleted gives true.
        isCanJoin.change(!group.isMember() && !group.isDeleted());
        // Traced: a member who is a guest gives false; a member with guest null or false gives
        // true.
        isCanCall.change(group.isMember() && !Boolean.TRUE.equals(g.isGuest()));
        isCanEditAdmins.change(group.isCanEditAdmins());
        // Takes the member-viewing flag, so after each update this equals isCanViewMembers.
        isCanViewAdmins.change(Boolean.TRUE.equals(g.isCanViewMembers()));
        isCanLeave.change(Boolean.TRUE.equals(g.isCanLeave()));
        isCanDelete.change(Boolean.TRUE.equals(g.isCanDelete()));
        isCanViewMembers.change(Boolean.TRUE.equals(g.isCanViewMembers()));
        isCanInviteMembers.change(Boolean.TRUE.equals(g.isCanInviteMembers()));
        isCanKickInvited.change(group.isCanEditAdmins());
        isCanKickAnyone.change(group.isCanEditAdmins());
        isCanEditInfo.change(Boolean.TRUE.equals(g.isCanEditInfo()));
        isCanSendFile.change(Boolean.TRUE.equals(g.isCanSendFile()));
        isCanWriteMessage.change(Boolean.TRUE.equals(g.isCanWriteMessage()));
    }

    /**
     * Scans items in order and returns the text of the first item whose key matches and whose
     * value is a string. A matching key with another value type is skipped, so a later string item
     * with the same key can still be returned. A null ext gives null.
     */
    private static String extString(ApiMapValue ext, String key) {
        if (ext != null) {
            for (ApiMapValueItem item : ext.getItems()) {
                if (item.getKey().equals(key) && item.getValue() instanceof ApiStringValue) {
                    return ((ApiStringValue) item.getValue()).getText();
                }
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public ValueModel<String> getName() {
        return name;
    }

    public ValueModel<Avatar> getAvatar() {
        return avatar;
    }

    public ValueModel<String> getAbout() {
        return about;
    }

    public ValueModel<String> getShortName() {
        return shortName;
    }

    /**
     * Holds the whole map; accountNumber holds one entry taken from the same map in the same
     * update.
     */
    public ValueModel<ApiMapValue> getExt() {
        return ext;
    }

    public ValueModel<Integer> getMembersCount() {
        return membersCount;
    }

    public ValueModel<Integer> getOwnerId() {
        return ownerId;
    }

    public ValueModel<Integer> getParentId() {
        return parentId;
    }

    public ValueModel<Boolean> getAccessInParent() {
        return accessInParent;
    }

    public ValueModel<String> getAccountNumber() {
        return accountNumber;
    }

    /**
     * Has no get prefix, unlike its neighbours. It returns the value model that update fills from
     * Group.isMember.
     */
    public ValueModel<Boolean> isMember() {
        return isMember;
    }

    public ValueModel<Boolean> getIsDeleted() {
        return isDeleted;
    }

    public ValueModel<Boolean> getIsVerified() {
        return isVerified;
    }

    public ValueModel<Boolean> getIsGuest() {
        return isGuest;
    }

    public ValueModel<Boolean> getIsCanJoin() {
        return isCanJoin;
    }

    public ValueModel<Boolean> getIsCanCall() {
        return isCanCall;
    }

    public ValueModel<Boolean> getIsCanEditAdmins() {
        return isCanEditAdmins;
    }

    /**
     * Mirrors getIsCanViewMembers rather than a separate server flag.
     */
    public ValueModel<Boolean> getIsCanViewAdmins() {
        return isCanViewAdmins;
    }

    public ValueModel<Boolean> getIsCanLeave() {
        return isCanLeave;
    }

    public ValueModel<Boolean> getIsCanDelete() {
        return isCanDelete;
    }

    public ValueModel<Boolean> getIsCanViewMembers() {
        return isCanViewMembers;
    }

    public ValueModel<Boolean> getIsCanInviteMembers() {
        return isCanInviteMembers;
    }

    /**
     * After every update this matches getIsCanKickAnyone and getIsCanEditAdmins.
     */
    public ValueModel<Boolean> getIsCanKickInvited() {
        return isCanKickInvited;
    }

    public ValueModel<Boolean> getIsCanKickAnyone() {
        return isCanKickAnyone;
    }

    public ValueModel<Boolean> getIsCanEditInfo() {
        return isCanEditInfo;
    }

    public ValueModel<Boolean> getIsCanSendFile() {
        return isCanSendFile;
    }

    public ValueModel<Boolean> getIsCanWriteMessage() {
        return isCanWriteMessage;
    }
}
