/*
 * Holds one notification waiting to be shown and stores it in the Bser tagged-field format, so a
 * saved queue of them can be rebuilt later. Callers build it with one of the constructors.
 * serialize writes the fields under tags 1 to 15, and parse reads them back into an instance made
 * with the empty constructor. Tags 9 to 14 may be absent on disk, so blank or missing values come
 * back as the field defaults. firstTime is the only field with a setter.
 */
package im.actor.core.modules.notifications.entity;

import im.actor.core.entity.ContentDescription;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PendingNotification extends BserObject {

    private Peer peer;
    private long rId;
    private int senderId;
    private long date;
    private ContentDescription content;
    /**
     * Defaults to an empty list so an instance from the deprecated constructor still has a list to
     * write under tag 7. The other constructors replace it with the caller's own list reference,
     * not a copy.
     */
    private List<Integer> mentions = new ArrayList<>();
    private String senderName;
    private String senderAvatarURL = null;
    private String senderAvatarPath = null;
    private String groupName = null;
    private String groupAvatarURL = null;
    private String groupAvatarPath = null;
    /**
     * Starts true for every new instance and is stored under tag 5, so a value changed through
     * setFirstTime survives a save and reload.
     */
    private boolean firstTime = true;
    private boolean canReply = false;

    private GroupType groupType;

    /**
     * Used as the blank target that parse fills, for example by PendingStorage when it rebuilds a
     * stored queue.
     */
    public PendingNotification() {

    }

    /**
     * Fills the local avatar paths and leaves both avatar URLs null; the next constructor does the
     * reverse, so a freshly built instance holds only one kind of avatar reference.
     */
    public PendingNotification(Peer peer, long rId, int senderId, long date, ContentDescription content, List<Integer> mentions, String senderName, String groupName, GroupType groupType, String senderAvatarPath, String groupAvatarPath, boolean canReply) {
        this.peer = peer;
        this.rId = rId;
        this.senderId = senderId;
        this.date = date;
        this.content = content;
        this.mentions = mentions;
        this.senderName = senderName;
        this.senderAvatarPath = senderAvatarPath;
        this.groupName = groupName;
        this.groupAvatarPath = groupAvatarPath;
        this.groupType = groupType;
        this.canReply = canReply;
    }

    public PendingNotification(Peer peer, long rId, int senderId, long date, ContentDescription content, List<Integer> mentions, String senderName, String senderAvatarURL, String groupName, String groupAvatarURL, GroupType groupType, boolean canReply) {
        this.peer = peer;
        this.rId = rId;
        this.senderId = senderId;
        this.date = date;
        this.content = content;
        this.mentions = mentions;
        this.senderName = senderName;
        this.senderAvatarURL = senderAvatarURL;
        this.groupName = groupName;
        this.groupAvatarURL = groupAvatarURL;
        this.groupType = groupType;
        this.canReply = canReply;
    }

    /**
     * Leaves mentions empty, all names, avatars and groupType null, and canReply false; with
     * groupType null, tag 14 is not written.
     */
    @Deprecated
    public PendingNotification(Peer peer, long rId, int senderId, long date, ContentDescription content) {
        this.peer = peer;
        this.rId = rId;
        this.senderId = senderId;
        this.date = date;
        this.content = content;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The peer is stored as its single unique long id and rebuilt from that id here.
        this.peer = Peer.fromUniqueId(values.getLong(1));
        this.senderId = values.getInt(2);
        this.date = values.getLong(3);
        // content is written with writeObject but read back as raw bytes and decoded by
        // ContentDescription.fromBytes.
        this.content = ContentDescription.fromBytes(values.getBytes(4));
        this.firstTime = values.getBool(5);
        this.rId = values.getLong(6);
        this.mentions = values.getRepeatedInt(7);
        this.senderName = values.getString(8);

        // Tags 9 to 13 are written only when non-empty, so each one is checked before it is read.
        // When a tag is absent the field keeps its null default, so an empty string saved earlier
        // reads back as null.
        if (values.optString(9) != null) {
            this.senderAvatarURL = values.getString(9);
        }
        if (values.optString(10) != null) {
            this.senderAvatarPath = values.getString(10);
        }
        if (values.optString(11) != null) {
            this.groupName = values.getString(11);
        }
        if (values.optString(12) != null) {
            this.groupAvatarURL = values.getString(12);
        }
        if (values.optString(13) != null) {
            this.groupAvatarPath = values.getString(13);
        }

        // A missing tag 14 falls back to 0, so a notification saved without a group type is read
        // back as GroupType.fromValue(0) rather than null.
        this.groupType = GroupType.fromValue(values.getInt(14, 0));
        this.canReply = values.getBool(15);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Tag numbers must stay in step with parse; changing or reusing one would break reading
        // data that is already stored.
        writer.writeLong(1, this.peer.getUniqueId());
        writer.writeInt(2, this.senderId);
        writer.writeLong(3, this.date);
        writer.writeObject(4, this.content);
        writer.writeBool(5, firstTime);
        writer.writeLong(6, this.rId);
        writer.writeRepeatedInt(7, this.mentions);
        writer.writeString(8, this.senderName);
        // Null and empty strings are both skipped; for example, a groupName of "" is not written,
        // and parse then leaves it null.
        if (senderAvatarURL != null && !senderAvatarURL.isEmpty()) {
            writer.writeString(9, this.senderAvatarURL);
        }
        if (senderAvatarPath != null && !senderAvatarPath.isEmpty()) {
            writer.writeString(10, this.senderAvatarPath);
        }
        if (groupName != null && !groupName.isEmpty()) {
            writer.writeString(11, this.groupName);
        }
        if (groupAvatarURL != null && !groupAvatarURL.isEmpty()) {
            writer.writeString(12, this.groupAvatarURL);
        }
        if (groupAvatarPath != null && !groupAvatarPath.isEmpty()) {
            writer.writeString(13, this.groupAvatarPath);
        }
        if (groupType != null) {
            writer.writeInt(14, this.groupType.getValue());
        }
        writer.writeBool(15, this.canReply);
    }

    public boolean getCanReply() {
        return canReply;
    }

    public ContentDescription getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public String getGroupAvatarPath() {
        return groupAvatarPath;
    }

    public String getGroupAvatarURL() {
        return groupAvatarURL;
    }

    public String getGroupName() {
        return groupName;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter what serialize later
     * writes.
     */
    public List<Integer> getMentions() {
        return mentions;
    }

    public Peer getPeer() {
        return peer;
    }

    public long getRId() {
        return rId;
    }

    public String getSenderAvatarPath() {
        return senderAvatarPath;
    }

    public String getSenderAvatarURL() {
        return senderAvatarURL;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

}
