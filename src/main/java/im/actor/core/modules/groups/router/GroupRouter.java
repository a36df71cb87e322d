/*
 * Two event classes that screens receive over the event bus, each naming the group by its peer:
 * one when a member's admin or guest flags change, one when ownership passes to another user. Each
 * returns a fixed type string from getType, which is how a listener tells them apart.
 */
package im.actor.core.modules.groups.router;

import im.actor.core.entity.Peer;
import im.actor.runtime.eventbus.Event;

/**
 * The events of the groups module that screens hear on the event bus: a member's role changed,
 * and a group has a new owner.
 */
public class GroupRouter {

    public static class GroupMemberRoleChangedEvent extends Event {

        /**
         * getType returns this value, so a subscriber that filters by type matches on this exact
         * string.
         */
        public static final String EVENT = "group_member_role_changed";

        private final Peer peer;
        private final int uid;
        private final boolean isAdmin;
        private final boolean isGuest;

        public GroupMemberRoleChangedEvent(Peer peer, int uid, boolean isAdmin, boolean isGuest) {
            this.peer = peer;
            this.uid = uid;
            this.isAdmin = isAdmin;
            this.isGuest = isGuest;
        }

        public Peer getPeer() {
            return peer;
        }

        public int getUid() {
            return uid;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public boolean isGuest() {
            return isGuest;
        }

        @Override
        public String getType() {
            return EVENT;
        }
    }

    public static class GroupOwnerChangedEvent extends Event {

        public static final String EVENT = "group_owner_changed";

        private final Peer peer;
        private final int newOwnerId;

        /**
         * newOwnerId is the uid of the member who now owns the group.
         */
        public GroupOwnerChangedEvent(Peer peer, int newOwnerId) {
            this.peer = peer;
            this.newOwnerId = newOwnerId;
        }

        public Peer getPeer() {
            return peer;
        }

        public int getNewOwnerId() {
            return newOwnerId;
        }

        @Override
        public String getType() {
            return EVENT;
        }
    }
}
