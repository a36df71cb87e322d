package im.actor.core.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a group's members; next is the cursor of the following page, null after the last.
 */
public class GroupMembersSlice {

    private final ArrayList<GroupMember> members;
    private final byte[] next;

    public GroupMembersSlice(List<GroupMember> members, byte[] next) {
        this.members = new ArrayList<>(members);
        this.next = next;
    }

    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    public byte[] getNext() {
        return next;
    }
}
