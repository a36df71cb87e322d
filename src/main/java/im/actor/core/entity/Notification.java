/*
 * Gathers the pending notifications of one peer and reads the conversation's details from the
 * newest entry, which is the list's last element. Every getter except getPeer and getMessages goes
 * through last(), so the list must hold at least one entry.
 */
package im.actor.core.entity;

import im.actor.core.modules.notifications.entity.PendingNotification;

import java.util.List;

/**
 * The notification of one conversation: its pending messages, oldest first. The sender, group and
 * reply details are those of the newest message.
 */
public class Notification {

    private final Peer peer;
    private final List<PendingNotification> messages;

    public Notification(Peer peer, List<PendingNotification> messages) {
        this.peer = peer;
        this.messages = messages;
    }

    /**
     * On an empty list this calls get(-1), which throws IndexOutOfBoundsException. The list is
     * kept as given, so later changes made by its owner show here too.
     */
    private PendingNotification last() {
        return messages.get(messages.size() - 1);
    }

    public Peer getPeer() {
        return peer;
    }

    public List<PendingNotification> getMessages() {
        return messages;
    }

    /**
     * Whether a reply can be offered depends only on the newest message.
     */
    public boolean getCanReply() {
        return last().getCanReply();
    }

    public String getSenderName() {
        return last().getSenderName();
    }

    public String getSenderAvatarURL() {
        return last().getSenderAvatarURL();
    }

    public String getSenderAvatarPath() {
        return last().getSenderAvatarPath();
    }

    public String getGroupName() {
        return last().getGroupName();
    }

    public String getGroupAvatarURL() {
        return last().getGroupAvatarURL();
    }

    public String getGroupAvatarPath() {
        return last().getGroupAvatarPath();
    }

    public GroupType getGroupType() {
        return last().getGroupType();
    }
}
