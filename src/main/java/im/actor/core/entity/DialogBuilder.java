/*
 * Collects the values of one Dialog through chained setters, each of which stores its argument and
 * returns the same builder. createDialog passes the collected values to Dialog's package-private
 * constructor. Setters can be called in any order and any number of times, with the last value set
 * winning, and one builder can create several dialogs from its current values.
 */
package im.actor.core.entity;

public class DialogBuilder {

    private Peer peer;
    private long rid;
    private long sortDate;
    private long date;
    private int senderId;
    private String dialogTitle;
    private Avatar dialogAvatar;
    private String text;
    private int unreadCount;
    /**
     * Defaults to OTHER, so a dialog built without setGroupType still has the group type that
     * Dialog.serialize needs to write field 10.
     */
    private GroupType groupType = GroupType.OTHER;
    private Long parentId;
    private String shortName;
    private Boolean accessInParent;

    public DialogBuilder setPeer(Peer peer) {
        this.peer = peer;
        return this;
    }

    public DialogBuilder setRid(long rid) {
        this.rid = rid;
        return this;
    }

    public DialogBuilder setSortDate(long sortDate) {
        this.sortDate = sortDate;
        return this;
    }

    public DialogBuilder setDate(long date) {
        this.date = date;
        return this;
    }

    public DialogBuilder setSenderId(int senderId) {
        this.senderId = senderId;
        return this;
    }

    public DialogBuilder setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public DialogBuilder setDialogAvatar(Avatar dialogAvatar) {
        this.dialogAvatar = dialogAvatar;
        return this;
    }

    public DialogBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public DialogBuilder setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    public DialogBuilder setGroupType(GroupType groupType) {
        this.groupType = groupType;
        return this;
    }

    public DialogBuilder setParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    public DialogBuilder setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public DialogBuilder setAccessInParent(Boolean accessInParent) {
        this.accessInParent = accessInParent;
        return this;
    }

    /**
     * Unset fields keep Java defaults: 0 for rid, the dates, sender and unread count, and null for
     * title, avatar, text and the optional fields. The peer must be set before the dialog is used
     * as an engine item or serialized.
     */
    public Dialog createDialog() {
        return new Dialog(peer, rid, sortDate, date, senderId, dialogTitle, dialogAvatar, text, unreadCount, groupType,
                parentId, shortName, accessInParent);
    }
}
