/*
 * Turns most events about a conversation into a whole Dialog and stores it in the module's dialogs
 * engine, keyed by the peer's unique id, then tells the module that the dialogs changed. Every
 * kind of event ends in the eight-argument put, which reads the title, avatar and group fields
 * from the groups or users module at that moment, so a dialog is rebuilt in full each time rather
 * than patched. Events without a new message reuse the stored dialog's rid, dates, sender and
 * text. ChatDeleted instead removes the entry, and onAsk does the same handling and then resolves
 * with null.
 */
package im.actor.core.modules.messaging.dialogs;

import im.actor.core.api.ApiDialog;
import im.actor.core.entity.Avatar;
import im.actor.core.entity.ContentDescription;
import im.actor.core.entity.Dialog;
import im.actor.core.entity.DialogBuilder;
import im.actor.core.entity.Group;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.messaging.ItemsEngine;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.modules.messaging.dialogs.entity.InPendingMessage;
import im.actor.core.modules.messaging.dialogs.entity.MessageArchived;
import im.actor.core.modules.messaging.dialogs.entity.MessageDeleted;
import im.actor.core.modules.messaging.dialogs.entity.MessageUnarchived;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.actors.Actor;
import im.actor.runtime.promise.Promise;

import java.util.List;

/**
 * The chat list: one dialog for each conversation, with its title and avatar (of the user or
 * group), its top message and its unread count. The router tells it of each conversation's new
 * top message and count; the dialogs history brings the list from the server.
 */
public class DialogsActor extends Actor {

    private final ModuleContext context;
    private final MessagesModule module;
    /**
     * The module's dialogs engine, taken once in the constructor.
     */
    private final ItemsEngine<Dialog> engine;

    public DialogsActor(ModuleContext context, MessagesModule module) {
        this.context = context;
        this.module = module;
        this.engine = module.getDialogsEngine();
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof InMessage) {
            InMessage m = (InMessage) message;
            // A null message leaves an empty dialog at its old place in the list.
            put(m.peer, m.message, m.counter);
        } else if (message instanceof InPendingMessage) {
            InPendingMessage m = (InPendingMessage) message;
            // A pending message uses its date as both the sort date and the date, and the current
            // user as its sender.
            put(m.getPeer(), m.getMessage().getRid(), m.getMessage().getDate(), m.getMessage().getDate(),
                    context.getAuthModule().myUid(), m.getMessage().getContent(), m.getCounter());
        } else if (message instanceof MessageDeleted) {
            MessageDeleted m = (MessageDeleted) message;
            put(m.getPeer(), m.getTopMessage(), m.getCounter());
        } else if (message instanceof MessageArchived) {
            MessageArchived m = (MessageArchived) message;
            put(m.getPeer(), m.getTopMessage(), m.getCounter());
        } else if (message instanceof MessageUnarchived) {
            MessageUnarchived m = (MessageUnarchived) message;
            put(m.getPeer(), m.getTopMessage(), m.getCounter());
        } else if (message instanceof CounterChanged) {
            CounterChanged m = (CounterChanged) message;
            // A count change for a peer with no dialog is dropped. With null content, the stored
            // text is kept through the text argument.
            Dialog d = engine.getValue(m.peer.getUniqueId());
            if (d != null) {
                put(m.peer, d.getRid(), d.getSortDate(), d.getDate(), d.getSenderId(), null, m.counter, d.getText());
            }
        } else if (message instanceof GroupChanged) {
            GroupChanged m = (GroupChanged) message;
            Dialog d = engine.getValue(m.peer.getUniqueId());
            if (d != null) {
                // A known dialog is rebuilt with the group's current data, keeping its rid, dates,
                // text and unread count.
                put(m.peer, d.getRid(), d.getSortDate(), d.getDate(), d.getSenderId(), null, d.getUnreadCount(), d.getText());
            } else if (m.isNewMember) {
                // A new member with no dialog gets an empty one: rid, date and sender 0, empty
                // text, no unread messages, and the current time as its sort date.
                put(m.peer, 0, System.currentTimeMillis(), 0, 0, null, 0, "");
            }
        } else if (message instanceof ChatDeleted) {
            // Removed by the peer's unique id, the same key that put stores under.
            engine.removeItems(new long[]{((ChatDeleted) message).peer.getUniqueId()});
            module.onDialogsChanged();
        } else if (message instanceof Loaded) {
            for (ApiDialog d : ((Loaded) message).dialogs) {
                // Any peer type other than GROUP is taken as private.
                Peer peer = new Peer(d.getPeer().getType() == im.actor.core.api.ApiPeerType.GROUP ? PeerType.GROUP
                        : PeerType.PRIVATE, d.getPeer().getId());
                put(peer, d.getRid(), d.getSortDate(), d.getDate(), d.getSenderUid(),
                        AbsContent.fromMessage(d.getMessage()), d.getUnreadCount());
            }
        }
    }

    @Override
    public Promise<?> onAsk(Object message) throws Exception {
        // Handled just as if it had been received.
        onReceive(message);
        return Promise.success(null);
    }

    /**
     * The dialog with the top message; with no message left the dialog stays, empty, at its
     * place.
     */
    private void put(Peer peer, Message top, int counter) {
        if (top != null) {
            put(peer, top.getRid(), top.getSortDate(), top.getDate(), top.getSenderId(), top.getContent(), counter);
        } else {
            Dialog d = engine.getValue(peer.getUniqueId());
            // With no message left, rid, date and sender become 0 and the text empty; the sort
            // date is kept from the stored dialog, or 0 if there is none.
            put(peer, 0, d != null ? d.getSortDate() : 0, 0, 0, null, counter, "");
        }
    }

    private void put(Peer peer, long rid, long sortDate, long date, int senderId, AbsContent content, int counter) {
        // The text is null here, so it comes from the content.
        put(peer, rid, sortDate, date, senderId, content, counter, null);
    }

    private void put(Peer peer, long rid, long sortDate, long date, int senderId, AbsContent content, int counter,
                     String text) {
        // Content wins over the text argument; with both null, the text is null.
        DialogBuilder builder = new DialogBuilder()
                .setPeer(peer)
                .setRid(rid)
                .setSortDate(sortDate)
                .setDate(date)
                .setSenderId(senderId)
                .setText(content != null ? ContentDescription.fromContent(content).getText() : text)
                .setUnreadCount(counter);
        // A group not in the groups module gets only the type GROUP, with no title or avatar.
        if (peer.getPeerType() == PeerType.GROUP) {
            Group group = context.getGroupsModule().groups().getValue(peer.getPeerId());
            if (group != null) {
                builder.setDialogTitle(group.getTitle())
                        .setDialogAvatar(group.getAvatar())
                        .setGroupType(group.getGroupType())
                        .setParentId(group.getParentId())
                        .setShortName(group.getShortName())
                        .setAccessInParent(group.getAccessInParent());
            } else {
                builder.setGroupType(GroupType.GROUP);
            }
        } else {
            // An unknown user leaves the title and avatar null; private dialogs always get the
            // type OTHER.
            UserVM user = context.getUsersModule().getUsers().getOrNull(peer.getPeerId());
            Avatar avatar = user != null ? user.getAvatar().get() : null;
            builder.setDialogTitle(user != null ? user.getName().get() : null)
                    .setDialogAvatar(avatar)
                    .setGroupType(GroupType.OTHER);
        }
        // Replaces any dialog stored under the same peer.
        engine.addOrUpdateItem(builder.createDialog());
        module.onDialogsChanged();
    }

    // Messages

    /**
     * A message that is now the top of the conversation (came, or was sent), with the unread
     * count.
     */
    public static class InMessage {
        private final Peer peer;
        private final Message message;
        private final int counter;

        public InMessage(Peer peer, Message message, int counter) {
            this.peer = peer;
            this.message = message;
            this.counter = counter;
        }
    }

    /**
     * The unread count of a conversation changed, with no new top message.
     */
    public static class CounterChanged {
        private final Peer peer;
        private final int counter;

        public CounterChanged(Peer peer, int counter) {
            this.peer = peer;
            this.counter = counter;
        }
    }

    /**
     * The group changed (its title, avatar...); one that this user has just become a member of
     * starts its dialog, as a message in it would.
     */
    public static class GroupChanged {
        private final Peer peer;
        private final boolean isNewMember;

        public GroupChanged(Peer peer, boolean isNewMember) {
            this.peer = peer;
            this.isNewMember = isNewMember;
        }
    }

    /**
     * The conversation was removed and its dialog leaves the list.
     */
    public static class ChatDeleted {
        private final Peer peer;

        public ChatDeleted(Peer peer) {
            this.peer = peer;
        }
    }

    /**
     * Dialogs as the server lists them.
     */
    public static class Loaded {
        /**
         * Each one becomes a dialog with the server's rid, dates, sender, message and unread
         * count.
         */
        private final List<ApiDialog> dialogs;

        public Loaded(List<ApiDialog> dialogs) {
            this.dialogs = dialogs;
        }
    }
}
