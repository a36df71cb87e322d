/*
 * Holds one group member's uid, inviter uid, invite date and administrator and guest flags; only
 * the two flags can change after construction, through their setters.
 */
package im.actor.core.entity;

public class GroupMember {

    private int uid;
    private boolean isAdministrator;
    private boolean isGuest;
    private int inviterUid;
    private long inviteDate;

    /**
     * Argument order differs from field order: inviterUid and inviteDate come before the two
     * flags, so callers must pass them in this sequence.
     */
    public GroupMember(int uid, int inviterUid, long inviteDate, boolean isAdministrator, boolean isGuest) {
        this.uid = uid;
        this.inviterUid = inviterUid;
        this.inviteDate = inviteDate;
        this.isAdministrator = isAdministrator;
        this.isGuest = isGuest;
    }

    /**
     * Leaves every field at its Java default, so uid and inviterUid are 0, inviteDate is 0 and
     * both flags are false.
     */
    public GroupMember() {

    }

    public long getInviteDate() {
        return inviteDate;
    }

    public int getInviterUid() {
        return inviterUid;
    }

    public int getUid() {
        return uid;
    }

    public boolean isAdministrator() {
        return isAdministrator;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setAdministrator(boolean administrator) {
        isAdministrator = administrator;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }
}
