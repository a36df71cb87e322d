/*
 * Applies every change to a conversation's messages in the same order. write stores the rows in
 * the chat database, then updates the conversation's engine and the engine of the parent's thread,
 * then signals the module. After that, the dialogs actor gets the new top message and unread
 * count, and the conductor gets the change. Each engine is filled from the database the first time
 * its peer is touched, which loadedPeers tracks. Every written row takes the next value of a
 * version counter. Each handler reads the existing message from the engine and writes a changed
 * copy, so a change to a rid the engine lacks is dropped.
 */
package im.actor.core.modules.messaging.router;

import im.actor.core.api.ApiMapValue;
import im.actor.core.entity.Message;
import im.actor.core.entity.MessageState;
import im.actor.core.entity.Peer;
import im.actor.core.entity.Reaction;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.storage.ChatStorage;
import im.actor.core.modules.chats.storage.MessageDao;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.messaging.ItemsEngine;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.modules.messaging.actions.entity.PendingMessage;
import im.actor.core.modules.messaging.dialogs.DialogsActor;
import im.actor.core.modules.messaging.dialogs.entity.InPendingMessage;
import im.actor.core.modules.messaging.dialogs.entity.MessageArchived;
import im.actor.core.modules.messaging.dialogs.entity.MessageDeleted;
import im.actor.core.modules.messaging.dialogs.entity.MessageUnarchived;
import im.actor.core.modules.messaging.router.entity.RouterForceMessageRead;
import im.actor.core.modules.messaging.router.entity.RouterNewPendingMessage;
import im.actor.core.viewmodel.ConversationVM;
import im.actor.runtime.actors.Actor;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the messages of every conversation: it writes each change (a message sent from here,
 * one that came, a page of history, an edit, a deletion, a read mark...) to the chat database
 * and the conversation's engine, tells the dialogs of the conversation's new top message and
 * unread count, and hands the change to the conductor, which passes it on to the modules.
 * Being one actor, it applies the changes one at a time, in the order they came.
 */
public class RouterActor extends Actor {

    /**
     * Loaded messages as the conductor hands them to the modules.
     */
    public static class ConductorMessagesLoad extends ProcessorModule.MessagesChanged {
        /**
         * Marks loaded messages with the LOAD change type, so that modules can tell a history page
         * from messages that just arrived.
         */
        public ConductorMessagesLoad(List<Message> messages) {
            super(messages, ProcessorModule.ChangeType.LOAD);
        }
    }

    private final ModuleContext context;
    private final MessagesModule module;
    /**
     * Peers whose engine has been filled from the database. A peer is never removed, so the fill
     * happens once per actor, even after a clear.
     */
    private final HashSet<Peer> loadedPeers = new HashSet<>();
    /**
     * Starts at the current time in milliseconds and grows by one for each row written, so each
     * row gets a larger version than every row before it.
     */
    private long version = System.currentTimeMillis();

    public RouterActor(ModuleContext context, MessagesModule module) {
        this.context = context;
        this.module = module;
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof RouterNewPendingMessage) {
            RouterNewPendingMessage m = (RouterNewPendingMessage) message;
            onPending(m.getPeer(), m.getMessage());
        } else if (message instanceof MessageSent) {
            MessageSent m = (MessageSent) message;
            onSent(m.peer, m.rid, m.date);
        } else if (message instanceof MessageError) {
            MessageError m = (MessageError) message;
            // A send error changes only the state to ERROR and keeps every other field.
            Message old = engine(m.peer).getValue(m.rid);
            if (old != null) {
                write(m.peer, copy(old, old.getSortDate(), old.getDate(), MessageState.ERROR, old.getSeenAt(),
                        old.getContent(), old.getReactions(), old.getExt(), old.isEdited(), old.isArchived()));
            }
        } else if (message instanceof NewMessages) {
            NewMessages m = (NewMessages) message;
            onNewMessages(m.peer, m.messages, m.isLoad);
        } else if (message instanceof ContentChanged) {
            ContentChanged m = (ContentChanged) message;
            onContentChanged(m.peer, m.rid, m.content, m.ext);
        } else if (message instanceof DeleteMessages) {
            DeleteMessages m = (DeleteMessages) message;
            onDeleted(m.peer, m.rids);
        } else if (message instanceof ArchiveMessages) {
            ArchiveMessages m = (ArchiveMessages) message;
            onArchived(m.peer, m.rids, m.archived);
        } else if (message instanceof RouterForceMessageRead) {
            RouterForceMessageRead m = (RouterForceMessageRead) message;
            onRead(m.getPeer(), m.getLastDate());
        } else if (message instanceof ReadByOthers) {
            ReadByOthers m = (ReadByOthers) message;
            onReadByOthers(m.peer, m.date);
        } else if (message instanceof ReactionsChanged) {
            ReactionsChanged m = (ReactionsChanged) message;
            Message old = engine(m.peer).getValue(m.rid);
            if (old != null) {
                write(m.peer, copy(old, old.getSortDate(), old.getDate(), old.getMessageState(), old.getSeenAt(),
                        old.getContent(), m.reactions, old.getExt(), old.isEdited(), old.isArchived()));
                // The conductor gets the message read back from the engine after the write, which
                // is the copy with the new reactions.
                context.getConductor().process(m.peer, new ProcessorModule.MessagesChanged(
                        single(engine(m.peer).getValue(m.rid)), ProcessorModule.ChangeType.UPDATE));
            }
        } else if (message instanceof SeenByMe) {
            SeenByMe m = (SeenByMe) message;
            for (long rid : m.rids) {
                Message old = engine(m.peer).getValue(rid);
                // Only messages not yet seen by this user get the current time, so repeated marks
                // keep the first time.
                if (old != null && !old.isSeenByMe()) {
                    // Built directly rather than through copy, because copy keeps seenByMeAt and
                    // here it must change.
                    Message seen = new Message(old.getRid(), old.getSortDate(), old.getDate(), old.getSenderId(),
                            old.getMessageState(), old.getSeenAt(), System.currentTimeMillis(), old.getContent(),
                            old.getReactions(), old.getExt(), old.getContentIndex(), old.getQuote(), old.getParentId(),
                            old.getForcePublic(), old.isOneWay(), old.getReceiverUserId(), old.isEdited(), old.isArchived());
                    write(m.peer, seen);
                }
            }
        } else if (message instanceof ClearPeer) {
            ClearPeer m = (ClearPeer) message;
            onClear(m.peer, m.isDeleted);
        } else if (message instanceof Touch) {
            // Touching only fills the engine from the database if this peer has not been touched
            // yet.
            engine(((Touch) message).peer);
        }
    }

    @Override
    public Promise<?> onAsk(Object message) throws Exception {
        // Asked messages are applied in full before the promise succeeds, so a history load that
        // waits for it finds the messages written.
        onReceive(message);
        return Promise.success(null);
    }

    // Changes

    private void onPending(Peer peer, PendingMessage pending) {
        // A pending message is sorted and dated by its local date and sent by this user. It has no
        // seen times, no reactions, content index 0, and is neither edited nor archived.
        Message message = new Message(pending.getRid(), pending.getDate(), pending.getDate(), context.getAuthModule().myUid(),
                MessageState.PENDING, null, null, pending.getContent(), new ArrayList<>(), pending.getExt(), 0,
                pending.getQuote(), pending.getParentId(), pending.getForcePublic(), pending.isOneWay(),
                pending.getReceiverUserId(), false, false);
        write(peer, message);
        // The unread count passes through unchanged, because a message from this user does not add
        // to it.
        module.getDialogs().send(new InPendingMessage(peer, pending, unreadCount(peer)));
        context.getConductor().process(peer, new ProcessorModule.MessagesChanged(single(message), ProcessorModule.ChangeType.ADD));
    }

    /**
     * The server took the message: it is sent, and sorted by the date the server gave it.
     */
    private void onSent(Peer peer, long rid, long date) {
        Message old = engine(peer).getValue(rid);
        if (old == null) {
            return;
        }
        // Both the sort date and the date become the server's date. A message pending at 1000 and
        // dated 1005 by the server is stored at 1005 for both.
        Message sent = copy(old, date, date, MessageState.SENT, old.getSeenAt(), old.getContent(), old.getReactions(),
                old.getExt(), old.isEdited(), old.isArchived());
        write(peer, sent);
        module.getDialogs().send(new DialogsActor.InMessage(peer, sent, unreadCount(peer)));
        context.getConductor().process(peer, new ProcessorModule.MessagesChanged(single(sent), ProcessorModule.ChangeType.SENT));
    }

    /**
     * Messages that came (an update) or were loaded (a page of history). Each new message of
     * another user after the read date adds to the unread count.
     */
    private void onNewMessages(Peer peer, List<Message> messages, boolean isLoad) {
        // The list is not empty past this point, so the engine holds at least one item after the
        // write and get(0) below is valid.
        if (messages.isEmpty()) {
            return;
        }
        ItemsEngine<Message> engine = engine(peer);
        int myUid = context.getAuthModule().myUid();
        long readDate = module.getConversationVM(peer).getLastReadMessageDate();
        int unread = unreadCount(peer);
        List<Message> added = new ArrayList<>();
        for (Message m : messages) {
            Message old = engine.getValue(m.getRid());
            // For example, with a read date of 500, new messages from another user dated 400, 600
            // and 700 raise unread by two.
            if (old == null && !isLoad && m.getSenderId() != myUid && m.getDate() > readDate) {
                unread++;
            }
            // A loaded page never overwrites a message already here, while live messages are
            // always written, replacing any copy with the same rid.
            if (old == null || !isLoad) {
                added.add(m);
            }
        }
        write(peer, added.toArray(new Message[0]));
        Message top = engine.getItems().get(0);
        // After a load, the dialogs hear only if the page added the engine's first item; live
        // messages always update them.
        if (!isLoad || added.contains(top)) {
            module.getDialogs().send(new DialogsActor.InMessage(peer, top, unread));
        }
        // The conductor gets the whole list it was given, including loaded messages that were
        // already stored.
        context.getConductor().process(peer, isLoad ? new ConductorMessagesLoad(messages)
                : new ProcessorModule.MessagesChanged(messages, ProcessorModule.ChangeType.ADD));
    }

    private void onContentChanged(Peer peer, long rid, AbsContent content, ApiMapValue ext) {
        Message old = engine(peer).getValue(rid);
        if (old == null) {
            return;
        }
        // An edit keeps the old ext when no new one is given and always sets the edited flag.
        Message changed = copy(old, old.getSortDate(), old.getDate(), old.getMessageState(), old.getSeenAt(), content,
                old.getReactions(), ext != null ? ext : old.getExt(), true, old.isArchived());
        write(peer, changed);
        // The dialogs hear of the edit only if it changed the engine's first item.
        if (engine(peer).getItems().get(0).getRid() == rid) {
            module.getDialogs().send(new DialogsActor.InMessage(peer, changed, unreadCount(peer)));
        }
        context.getConductor().process(peer, new ProcessorModule.MessagesChanged(single(changed), ProcessorModule.ChangeType.UPDATE));
    }

    private void onDeleted(Peer peer, long[] rids) {
        ItemsEngine<Message> engine = engine(peer);
        List<Message> deleted = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (long rid : rids) {
            Message m = engine.getValue(rid);
            if (m != null) {
                deleted.add(m);
                ItemsEngine<Message> child = module.findConversationChildEngine(peer, m.getParentId());
                if (child != null) {
                    child.removeItems(new long[]{rid});
                }
            }
            // Every rid is deleted from the database and the engine, even one the engine did not
            // hold. Only found messages go to the conductor and leave their parent's thread
            // engine.
            ids.add(rid);
        }
        dao().delete(peer.getUniqueId(), ids);
        engine.removeItems(rids);
        module.onMessagesChanged(peer);
        List<Message> rest = engine.getItems();
        // The dialogs get the new first item, or null once the conversation is empty.
        module.getDialogs().send(new MessageDeleted(peer, rest.isEmpty() ? null : rest.get(0), unreadCount(peer)));
        context.getConductor().process(peer, new ProcessorModule.MessagesDeleted(deleted));
    }

    private void onArchived(Peer peer, long[] rids, boolean archived) {
        List<Long> ids = new ArrayList<>();
        List<Message> changed = new ArrayList<>();
        for (long rid : rids) {
            // Every rid goes to the conductor as an id, but only messages found in the engine are
            // rewritten with the new archived flag.
            ids.add(rid);
            Message old = engine(peer).getValue(rid);
            if (old != null) {
                changed.add(copy(old, old.getSortDate(), old.getDate(), old.getMessageState(), old.getSeenAt(),
                        old.getContent(), old.getReactions(), old.getExt(), old.isEdited(), archived));
            }
        }
        write(peer, changed.toArray(new Message[0]));
        List<Message> all = engine(peer).getItems();
        Message top = all.isEmpty() ? null : all.get(0);
        // The dialogs are notified even when no rid was found.
        module.getDialogs().send(archived ? new MessageArchived(peer, top, unreadCount(peer))
                : new MessageUnarchived(peer, top, unreadCount(peer)));
        context.getConductor().process(peer, new ProcessorModule.MessagesArchived(ids, changed, archived));
    }

    /**
     * This user has read the conversation up to the date.
     */
    private void onRead(Peer peer, long date) {
        ConversationVM vm = module.getConversationVM(peer);
        // A read date that is not newer than the current one changes nothing.
        if (date <= vm.getLastReadMessageDate()) {
            return;
        }
        vm.setLastReadMessageDate(date);
        dao().updateReadDate(peer.getUniqueId(), date);
        int unread = 0;
        int myUid = context.getAuthModule().myUid();
        // The count is rebuilt only from messages in the engine. With a read date of 600 and other
        // users' messages dated 550, 650 and 700, unread is 2.
        for (Message m : engine(peer).getItems()) {
            if (m.getSenderId() != myUid && m.getDate() > date) {
                unread++;
            }
        }
        module.getDialogs().send(new DialogsActor.CounterChanged(peer, unread));
    }

    /**
     * The other side has read the conversation up to the date: this user's messages up to it
     * are seen.
     */
    private void onReadByOthers(Peer peer, long date) {
        int myUid = context.getAuthModule().myUid();
        List<Message> seen = new ArrayList<>();
        for (Message m : engine(peer).getItems()) {
            // Only this user's messages with no seen time yet and dated up to the read date get
            // it, so an earlier seen time is kept.
            if (m.getSenderId() == myUid && m.getSeenAt() == null && m.getDate() <= date) {
                // The seen time set is the other side's read date, not the current time.
                seen.add(copy(m, m.getSortDate(), m.getDate(), m.getMessageState(), date, m.getContent(),
                        m.getReactions(), m.getExt(), m.isEdited(), m.isArchived()));
            }
        }
        write(peer, seen.toArray(new Message[0]));
    }

    /**
     * Drops the conversation's stored messages; a deleted conversation also leaves the chat list
     * and the modules drop its records.
     */
    private void onClear(Peer peer, boolean isDeleted) {
        dao().deleteByPeer(peer.getUniqueId());
        // loadedPeers keeps the peer, so the emptied engine is not refilled from the database
        // later.
        engine(peer).clear();
        module.onMessagesChanged(peer);
        if (isDeleted) {
            // Only a deleted conversation also loses its stored load progress and leaves the chat
            // list.
            module.getLoadHistoryManager().deleteAllMessageLoadHistories(peer.getUniqueId());
            module.getDialogs().send(new DialogsActor.ChatDeleted(peer));
            context.getConductor().process(peer, new ProcessorModule.PeerDeleted());
        }
    }

    // Storage

    /**
     * The conversation's engine, filled from the database the first time the peer is touched.
     */
    private ItemsEngine<Message> engine(Peer peer) {
        ItemsEngine<Message> engine = module.getConversationEngine(peer);
        // HashSet.add returns true only the first time, so the database is read once per peer.
        if (loadedPeers.add(peer)) {
            for (ChatItemModel.MessageModel model : dao().getAllSynced(peer.getUniqueId())) {
                // Rows never overwrite an item the engine already holds, so changes made in memory
                // before the fill are kept.
                if (engine.getValue(model.getRid()) == null) {
                    engine.addOrUpdateItem(model.toShareModel());
                }
            }
            module.onMessagesChanged(peer);
        }
        return engine;
    }

    private void write(Peer peer, Message... messages) {
        if (messages.length == 0) {
            return;
        }
        // Each row is stamped with the conversation's current read date.
        long readDate = module.getConversationVM(peer).getLastReadMessageDate();
        List<ChatItemModel.MessageModel> models = new ArrayList<>();
        for (Message m : messages) {
            // With version at 1000, three messages get 1001, 1002 and 1003.
            ChatItemModel.MessageModel model = ChatItemModel.MessageModel.Companion.fromSharedModel(m, peer, ++version);
            model.setReadDate(readDate);
            models.add(model);
        }
        // The database is written before the engines, so anything reacting to the engine change
        // finds the rows stored.
        dao().insertOrUpdate(models);
        for (Message m : messages) {
            engine(peer).addOrUpdateItem(m);
            // A message inside a thread also updates its parent's thread engine, if that engine
            // exists.
            ItemsEngine<Message> child = module.findConversationChildEngine(peer, m.getParentId());
            if (child != null) {
                child.addOrUpdateItem(m);
            }
        }
        // The module is signalled once for the whole batch, after every engine has been updated.
        module.onMessagesChanged(peer);
    }

    private int unreadCount(Peer peer) {
        im.actor.core.entity.Dialog dialog = module.getDialogsEngine().getValue(peer.getUniqueId());
        // The unread count is taken from the dialogs engine, and is 0 for a peer that has no
        // dialog there.
        return dialog != null ? dialog.getUnreadCount() : 0;
    }

    private static MessageDao dao() {
        return ChatStorage.getDatabase().messageDao();
    }

    private static Message copy(Message m, long sortDate, long date, MessageState state, Long seenAt, AbsContent content,
                                List<Reaction> reactions, ApiMapValue ext, boolean isEdited, boolean isArchived) {
        Message res = new Message(m.getRid(), sortDate, date, m.getSenderId(), state, seenAt, m.getSeenByMeAt(), content,
                reactions, ext, m.getContentIndex(), m.getQuote(), m.getParentId(), m.getForcePublic(), m.isOneWay(),
                m.getReceiverUserId(), isEdited, isArchived);
        // The constructor does not take the like and dislike flags, so they are carried over here.
        res.setReactionFlags(m.hasReactionLike(), m.hasReactionDislike());
        return res;
    }

    /**
     * Returns a one-item mutable list for the conductor's change events.
     */
    private static List<Message> single(Message message) {
        List<Message> res = new ArrayList<>();
        res.add(message);
        return res;
    }

    // Messages

    public static class MessageSent {
        private final Peer peer;
        private final long rid;
        private final long date;

        /**
         * The date is the server's and replaces both the sort date and the date of the pending
         * message.
         */
        public MessageSent(Peer peer, long rid, long date) {
            this.peer = peer;
            this.rid = rid;
            this.date = date;
        }
    }

    public static class MessageError {
        private final Peer peer;
        private final long rid;

        public MessageError(Peer peer, long rid) {
            this.peer = peer;
            this.rid = rid;
        }
    }

    /**
     * Messages that came from the server, or a loaded page of history (isLoad), which adds only
     * the messages that are not here yet.
     */
    public static class NewMessages implements AskMessage<Void> {
        private final Peer peer;
        private final List<Message> messages;
        private final boolean isLoad;

        public NewMessages(Peer peer, List<Message> messages, boolean isLoad) {
            this.peer = peer;
            this.messages = messages;
            this.isLoad = isLoad;
        }
    }

    /**
     * A message's content was edited; ext, when set, replaces its ext values.
     */
    public static class ContentChanged {
        private final Peer peer;
        private final long rid;
        private final AbsContent content;
        private final ApiMapValue ext;

        public ContentChanged(Peer peer, long rid, AbsContent content, ApiMapValue ext) {
            this.peer = peer;
            this.rid = rid;
            this.content = content;
            this.ext = ext;
        }
    }

    public static class DeleteMessages {
        private final Peer peer;
        private final long[] rids;

        public DeleteMessages(Peer peer, long[] rids) {
            this.peer = peer;
            this.rids = rids;
        }
    }

    public static class ArchiveMessages {
        private final Peer peer;
        private final long[] rids;
        private final boolean archived;

        public ArchiveMessages(Peer peer, long[] rids, boolean archived) {
            this.peer = peer;
            this.rids = rids;
            this.archived = archived;
        }
    }

    public static class ReadByOthers {
        private final Peer peer;
        private final long date;

        public ReadByOthers(Peer peer, long date) {
            this.peer = peer;
            this.date = date;
        }
    }

    public static class ReactionsChanged {
        private final Peer peer;
        private final long rid;
        private final List<Reaction> reactions;

        /**
         * The list replaces all of the message's reactions, not just added ones.
         */
        public ReactionsChanged(Peer peer, long rid, List<Reaction> reactions) {
            this.peer = peer;
            this.rid = rid;
            this.reactions = reactions;
        }
    }

    public static class SeenByMe {
        private final Peer peer;
        private final List<Long> rids;

        /**
         * The seen time is set by this actor when it handles the message, not by the sender.
         */
        public SeenByMe(Peer peer, List<Long> rids) {
            this.peer = peer;
            this.rids = rids;
        }
    }

    public static class ClearPeer implements AskMessage<Void> {
        private final Peer peer;
        private final boolean isDeleted;

        public ClearPeer(Peer peer, boolean isDeleted) {
            this.peer = peer;
            this.isDeleted = isDeleted;
        }
    }

    /**
     * Brings the conversation's stored messages into its engine (a screen of it opens).
     */
    public static class Touch {
        private final Peer peer;

        public Touch(Peer peer) {
            this.peer = peer;
        }
    }
}
