/*
 * Wraps the server's ApiGroup and derives every value on read instead of copying fields, so each
 * getter reflects the wrapped object as it stands. parse and serialize keep only that object, as
 * nested field 1. Nullable server flags become plain booleans in which null means false, a missing
 * group type becomes OTHER, and the member and avatar views are rebuilt on each call.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMember;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A group as the server last described it, stored in the groups engine under its id.
 */
public class Group extends BserObject {

    public static Group fromBytes(byte[] data) throws IOException {
        return Bser.parse(new Group(), data);
    }

    public static final BserCreator<Group> CREATOR = Group::new;

    private ApiGroup wrapped;

    public Group(ApiGroup wrapped) {
        this.wrapped = wrapped;
    }

    private Group() {
    }

    public ApiGroup getWrapped() {
        return wrapped;
    }

    public List<GroupMember> getMembers() {
        // Builds a new list of GroupMember on each call, so changes to it do not reach the wrapped
        // group. A null isAdmin or isGuest counts as false.
        List<GroupMember> members = new ArrayList<>();
        for (ApiMember m : wrapped.getMembers()) {
            members.add(new GroupMember(m.getUid(), m.getInviterUid(), m.getDate(),
                    Boolean.TRUE.equals(m.isAdmin()), Boolean.TRUE.equals(m.isGuest())));
        }
        return members;
    }

    public Peer peer() {
        return Peer.group(wrapped.getId());
    }

    public int getGroupId() {
        return wrapped.getId();
    }

    public long getAccessHash() {
        return wrapped.getAccessHash();
    }

    public String getTitle() {
        return wrapped.getTitle();
    }

    public Avatar getAvatar() {
        return wrapped.getAvatar() != null ? new Avatar(wrapped.getAvatar()) : null;
    }

    public GroupType getGroupType() {
        // A group type the server left out reads as OTHER; one it sent is looked up with
        // GroupType.fromValue.
        return wrapped.getGroupType() != null ? GroupType.fromValue(wrapped.getGroupType()) : GroupType.OTHER;
    }

    public Long getParentId() {
        // A missing parent id stays null; a present one is returned as a Long.
        return wrapped.getParentId() != null ? (long) wrapped.getParentId() : null;
    }

    public String getShortName() {
        return wrapped.getShortName();
    }

    public Boolean getAccessInParent() {
        return wrapped.accessInParent();
    }

    public ApiMapValue getExt() {
        return wrapped.getExt();
    }

    public boolean isDeleted() {
        return Boolean.TRUE.equals(wrapped.isDeleted());
    }

    public boolean isMember() {
        return Boolean.TRUE.equals(wrapped.isMember());
    }

    public boolean isCanEditAdmins() {
        return Boolean.TRUE.equals(wrapped.isCanEditAdmins());
    }

    /**
     * Returns the group id, the same value as getGroupId.
     */
    public long getEngineId() {
        return wrapped.getId();
    }

    @Override
    public void parse(BserValues values) throws IOException {
        wrapped = values.getObj(1, new ApiGroup());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, wrapped);
    }
}
