package im.actor.core.modules.groups;

import im.actor.core.api.ApiCopyGroup;
import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiGroupField;
import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiLongValue;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiMember;
import im.actor.core.api.ApiMemberAction;
import im.actor.core.api.ApiRawValue;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestBlockUser;
import im.actor.core.api.rpc.RequestCreateGroup;
import im.actor.core.api.rpc.RequestDeleteGroup;
import im.actor.core.api.rpc.RequestEditGroup;
import im.actor.core.api.rpc.RequestEditGroupExt;
import im.actor.core.api.rpc.RequestEditMember;
import im.actor.core.api.rpc.RequestLoadMembers;
import im.actor.core.api.rpc.ResponseLoadMembers;
import im.actor.core.api.updates.UpdateGroupChanged;
import im.actor.core.entity.Group;
import im.actor.core.entity.GroupMember;
import im.actor.core.entity.GroupMembersSlice;
import im.actor.core.entity.Peer;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.groups.router.GroupRouter;
import im.actor.core.modules.messaging.dialogs.DialogsActor;
import im.actor.core.modules.messaging.router.RouterActor;
import im.actor.core.network.parser.Update;
import im.actor.core.util.RandomUtils;
import im.actor.core.viewmodel.GroupVM;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.Log;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.crypto.Base64Utils;
import im.actor.runtime.mvvm.MVVMCollection;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.storage.PreferencesStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The groups that this account knows: each record from the server is kept (in the preferences,
 * as its encoded bytes, with the list of their ids) and its GroupVM, once made, follows it. The
 * server makes each change that is asked of it here and sends every user that it concerns the
 * group as that user now sees it (UpdateGroupChanged). A group's ext values hold the settings of
 * the sub-system of its type.
 */
public class GroupsModule {

    private final ModuleContext context;
    private final PreferencesStorage preferences;
    private final Groups groups = new Groups();

    public GroupsModule(ModuleContext context) {
        this.context = context;
        this.preferences = context.getPreferences();
    }

    public Groups groups() {
        return groups;
    }

    /**
     * Keeps the records and brings their view models up to date.
     */
    public void onGroups(List<ApiGroup> records) {
        if (!records.isEmpty()) {
            groups.put(records);
        }
    }

    public void onUpdate(Update update) {
        if (update instanceof UpdateGroupChanged) {
            onGroups(Collections.singletonList(((UpdateGroupChanged) update).getGroup()));
        }
    }

    /**
     * Creates a group with this user as its owner and the users as members, in the organ or
     * network organId when it is set, with the ext values given and those that copyGroup names,
     * and the image at avatarPath, when it is set, as its avatar; resolves with the group's id.
     */
    public Promise<Integer> createGroup(String title, String avatarPath, int[] uids, ApiGroupType groupType,
                                        Integer organId, ApiMapValue ext, ApiCopyGroup copyGroup) {
        List<ApiUserOutPeer> users = new ArrayList<>();
        for (int uid : uids) {
            users.add(new ApiUserOutPeer(uid, 0));
        }
        return context.getActorApi()
                .request(new RequestCreateGroup(RandomUtils.nextRid(), title, users, groupType, organId, ext, copyGroup))
                .map(r -> {
                    context.getUsersModule().onUsers(r.getUsers());
                    onGroups(Collections.singletonList(r.getGroup()));
                    return r.getGroup().getId();
                })
                .chain(id -> avatarPath == null ? Promise.<Void>success(null) : editAvatar(id, avatarPath));
    }

    /**
     * Uploads the image and makes it the group's avatar.
     */
    private Promise<Void> editAvatar(int groupId, String avatarPath) {
        return context.getFilesModule().upload(RandomUtils.nextRid(), avatarPath, new File(avatarPath).getName())
                .map(ref -> new ApiMapValue(Arrays.asList(
                        new ApiMapValueItem("file_id", new ApiLongValue(ref.getFileId())),
                        new ApiMapValueItem("access_hash", new ApiLongValue(ref.getAccessHash())),
                        new ApiMapValueItem("file_size", new ApiLongValue(ref.getFileSize())))))
                .chain(avatar -> editGroup(groupId, ApiGroupField.AVATAR, avatar))
                .map(avatar -> null);
    }

    /**
     * Sets a detail of the group (see ApiGroupField), or clears it when the value is null.
     */
    public Promise<Void> editGroup(int groupId, ApiGroupField field, ApiRawValue value) {
        return context.getActorApi().request(new RequestEditGroup(outPeer(groupId), field, value)).map(r -> null);
    }

    /**
     * Changes the membership of the user in the group; JOIN and LEAVE are this user's own.
     */
    public Promise<Void> editMember(int groupId, int uid, ApiMemberAction action) {
        return context.getActorApi()
                .request(new RequestEditMember(outPeer(groupId), new ApiUserOutPeer(uid, 0), action)).map(r -> {
                    boolean isAdmin = action == ApiMemberAction.MAKE_ADMIN;
                    boolean isGuest = action == ApiMemberAction.MAKE_GUEST;
                    if (isAdmin || isGuest || action == ApiMemberAction.REVOKE_ROLE) {
                        context.getEvents().post(new GroupRouter.GroupMemberRoleChangedEvent(Peer.group(groupId), uid,
                                isAdmin, isGuest));
                    }
                    return null;
                });
    }

    /**
     * Deletes the group, and its conversation here as leaving does.
     */
    public Promise<Void> deleteGroup(int groupId) {
        return context.getActorApi().request(new RequestDeleteGroup(outPeer(groupId))).map(r -> {
            context.getMessagesModule().getRouter().send(new RouterActor.ClearPeer(Peer.group(groupId), true));
            return null;
        });
    }

    /**
     * A page of the members whose names contain the query (all when it is null), from the cursor
     * of the page before (null for the first).
     */
    public Promise<GroupMembersSlice> loadMembers(int groupId, int limit, byte[] next, String query) {
        return loadMembers(groupId, limit, next, query, false).map(r -> {
            List<GroupMember> members = new ArrayList<>();
            for (ApiMember m : r.getMembers()) {
                members.add(new GroupMember(m.getUid(), m.getInviterUid(), m.getDate(),
                        Boolean.TRUE.equals(m.isAdmin()), Boolean.TRUE.equals(m.isGuest())));
            }
            return new GroupMembersSlice(members, r.getNext());
        });
    }

    /**
     * The users blocked from the group whose names contain the query (all when it is null).
     */
    public Promise<List<ApiMember>> loadBlockMembers(int groupId, String query) {
        return loadMembers(groupId, 0, null, query, true).map(ResponseLoadMembers::getMembers);
    }

    private Promise<ResponseLoadMembers> loadMembers(int groupId, int limit, byte[] next, String query, boolean blocked) {
        return context.getActorApi().request(new RequestLoadMembers(outPeer(groupId), limit, next, query, blocked))
                .map(r -> {
                    context.getUsersModule().onUsers(r.getUsers());
                    return r;
                });
    }

    /**
     * Blocks the user for this user, or unblocks the user.
     */
    public Promise<Void> blockUser(int uid, boolean isBlocked) {
        return context.getActorApi().request(new RequestBlockUser(new ApiUserOutPeer(uid, 0), isBlocked)).map(r -> {
            UserVM user = context.getUsersModule().getUsers().getOrNull(uid);
            if (user != null) {
                user.getIsBlocked().change(isBlocked);
            }
            return null;
        });
    }

    /**
     * The group's ext value under the key; null for no group or no such value.
     */
    public ApiRawValue getExt(Group group, String key) {
        ApiMapValue ext = group != null ? group.getExt() : null;
        if (ext != null) {
            for (ApiMapValueItem item : ext.getItems()) {
                if (item.getKey().equals(key)) {
                    return item.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Sets the group's ext value under the key on the server, or removes it when the value is
     * null; the group then keeps the ext values that the server answers with.
     */
    public Promise<Void> addExt(int groupId, String key, ApiRawValue value) {
        return context.getActorApi()
                .request(new RequestEditGroupExt(outPeer(groupId), key, value))
                .map(r -> {
                    ApiGroup g = groups.getValue(groupId).getWrapped();
                    groups.put(Collections.singletonList(new ApiGroup(g.getId(), g.getAccessHash(), g.getTitle(),
                            g.getAvatar(), g.getMembersCount(), g.isMember(), g.getGroupType(), r.getExt(), g.getAbout(),
                            g.getShortName(), g.getOwnerId(), g.getParentId(), g.accessInParent(), g.isDeleted(),
                            g.isVerified(), g.isGuest(), g.isCanEditAdmins(), g.isCanLeave(), g.isCanDelete(),
                            g.isCanViewMembers(), g.isCanInviteMembers(), g.isCanEditInfo(), g.isCanSendFile(),
                            g.isCanWriteMessage(), g.getMembers())));
                    return null;
                });
    }

    private ApiGroupOutPeer outPeer(int groupId) {
        return new ApiGroupOutPeer(groupId, groups.getValue(groupId).getAccessHash());
    }

    public class Groups extends MVVMCollection<Group, GroupVM> {

        private final Engine engine = new Engine();

        /**
         * The stored group with this id, or null.
         */
        public Group getValue(long id) {
            return load(id);
        }

        public Group getValue(int id) {
            return load(id);
        }

        public Engine getEngine() {
            return engine;
        }

        @Override
        protected Group load(long id) {
            String data = preferences.getString("group_" + id);
            try {
                return data == null ? null : Group.fromBytes(Base64Utils.fromBase64(data));
            } catch (Exception e) {
                Log.d("GroupsModule", "Broken record of group " + id);
                return null;
            }
        }

        @Override
        protected GroupVM createNew(Group raw) {
            return new GroupVM(raw);
        }

        private synchronized void put(List<ApiGroup> records) {
            List<Group> changed = new ArrayList<>();
            for (ApiGroup g : records) {
                Group group = new Group(g);
                Group old = load(g.getId());
                if (old != null && g.getOwnerId() != null && !g.getOwnerId().equals(old.getWrapped().getOwnerId())) {
                    context.getEvents().post(new GroupRouter.GroupOwnerChangedEvent(group.peer(), g.getOwnerId()));
                }
                boolean isNew = preferences.getString("group_" + g.getId()) == null;
                if (isNew) {
                    String ids = preferences.getString("group_ids");
                    preferences.putString("group_ids", ids == null ? "" + g.getId() : ids + "," + g.getId());
                }
                preferences.putString("group_" + g.getId(), Base64Utils.toBase64(group.toByteArray()));
                GroupVM vm = getOrNull(g.getId());
                if (vm != null) {
                    vm.update(group);
                }
                changed.add(group);
                context.getMessagesModule().getDialogs().send(new DialogsActor.GroupChanged(group.peer(),
                        isNew && group.isMember() && !group.isDeleted()));
            }
            notifyChanged(changed);
        }
    }

    /**
     * All the stored groups, looked up by what they share.
     */
    public class Engine {

        public List<Group> getValuesWithParentId(int parentId) {
            List<Group> res = new ArrayList<>();
            for (Group g : all()) {
                if (g.getParentId() != null && g.getParentId() == parentId) {
                    res.add(g);
                }
            }
            return res;
        }

        public List<Group> getValuesWithGroupType(int groupType) {
            List<Group> res = new ArrayList<>();
            for (Group g : all()) {
                if (g.getGroupType().getValue() == groupType) {
                    res.add(g);
                }
            }
            return res;
        }

        private List<Group> all() {
            List<Group> res = new ArrayList<>();
            String ids = preferences.getString("group_ids");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    Group g = groups.getValue(Long.parseLong(id));
                    if (g != null) {
                        res.add(g);
                    }
                }
            }
            return res;
        }
    }
}
