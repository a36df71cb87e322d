/*
 * Holds one chat-list row as fields set once at construction and moves them through Bser fields 1
 * to 13. The peer is stored as its unique id and rebuilt with Peer.fromUniqueId, the avatar as an
 * optional nested ApiAvatar, and the group type as its integer value. As a list-engine item the
 * row is sorted by sortDate, searched by its title and passes its parent id through, while the
 * JSON type, quote id and force-public hooks return null.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiAvatar;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

/**
 * A row of the chat list: the peer, its title and avatar, and its last message. Built with
 * {@link DialogBuilder}; kept in the dialogs engine under the peer's unique id.
 */
public class Dialog extends BserObject implements ListEngineItem {

    public static Dialog fromBytes(byte[] data) throws IOException {
        return Bser.parse(new Dialog(), data);
    }

    public static final BserCreator<Dialog> CREATOR = Dialog::new;

    private Peer peer;
    private long rid;
    /**
     * This is the key rows are ordered by in the engine. It is kept apart from date, which only
     * has a getter and plays no part in sorting here.
     */
    private long sortDate;
    private long date;
    private int senderId;
    private String dialogTitle;
    private Avatar dialogAvatar;
    private String text;
    /**
     * Stored and returned as given; nothing here clamps or recomputes it.
     */
    private int unreadCount;
    private GroupType groupType;
    private Long parentId;
    private String shortName;
    private Boolean accessInParent;

    Dialog(Peer peer, long rid, long sortDate, long date, int senderId, String dialogTitle, Avatar dialogAvatar,
           String text, int unreadCount, GroupType groupType, Long parentId, String shortName, Boolean accessInParent) {
        this.peer = peer;
        this.rid = rid;
        this.sortDate = sortDate;
        this.date = date;
        this.senderId = senderId;
        this.dialogTitle = dialogTitle;
        this.dialogAvatar = dialogAvatar;
        this.text = text;
        this.unreadCount = unreadCount;
        this.groupType = groupType;
        this.parentId = parentId;
        this.shortName = shortName;
        this.accessInParent = accessInParent;
    }

    private Dialog() {
    }

    public Peer getPeer() {
        return peer;
    }

    /**
     * The rid of the last message.
     */
    public long getRid() {
        return rid;
    }

    public long getSortDate() {
        return sortDate;
    }

    public long getDate() {
        return date;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public Avatar getDialogAvatar() {
        return dialogAvatar;
    }

    public String getText() {
        return text;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    @Override
    public Long getParentId() {
        return parentId;
    }

    public String getShortName() {
        return shortName;
    }

    public Boolean getAccessInParent() {
        return accessInParent;
    }

    @Override
    public long getEngineId() {
        // Needs a non-null peer. The id is the peer's unique id, the same value serialize writes
        // to field 1, so parse rebuilds the same engine key.
        return peer.getUniqueId();
    }

    @Override
    public long getEngineSort() {
        return sortDate;
    }

    @Override
    public String getEngineSearch() {
        return dialogTitle;
    }

    @Override
    public String getJsonType() {
        return null;
    }

    @Override
    public Long getQuoteId() {
        return null;
    }

    @Override
    public Boolean getForcePublic() {
        return null;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peer = Peer.fromUniqueId(values.getLong(1));
        rid = values.getLong(2);
        sortDate = values.getLong(3);
        date = values.getLong(4);
        senderId = values.getInt(5);
        dialogTitle = values.getString(6, "");
        // optObj returns null for a missing field 7, which gives a row with no avatar instead of
        // an empty Avatar.
        ApiAvatar avatar = values.optObj(7, new ApiAvatar());
        dialogAvatar = avatar != null ? new Avatar(avatar) : null;
        text = values.getString(8, "");
        unreadCount = values.getInt(9);
        // The group type is looked up from its stored integer. Since serialize writes
        // groupType.getValue(), groupType must be non-null whenever a row is saved.
        groupType = GroupType.fromValue(values.getInt(10));
        // Fields 11 to 13 are optional: serialize omits them when null, and the opt readers turn a
        // missing field back into null.
        parentId = values.optLong(11);
        shortName = values.optString(12);
        accessInParent = values.optBool(13);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, peer.getUniqueId());
        writer.writeLong(2, rid);
        writer.writeLong(3, sortDate);
        writer.writeLong(4, date);
        writer.writeInt(5, senderId);
        // Null title and text are written as "", which parse also returns for a missing string, so
        // both read back as empty strings.
        writer.writeString(6, dialogTitle != null ? dialogTitle : "");
        if (dialogAvatar != null) {
            writer.writeObject(7, dialogAvatar.toApi());
        }
        writer.writeString(8, text != null ? text : "");
        writer.writeInt(9, unreadCount);
        writer.writeInt(10, groupType.getValue());
        if (parentId != null) {
            writer.writeLong(11, parentId);
        }
        if (shortName != null) {
            writer.writeString(12, shortName);
        }
        if (accessInParent != null) {
            writer.writeBool(13, accessInParent);
        }
    }
}
