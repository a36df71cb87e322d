package im.actor.core.modules.common;

import android.app.Activity;

import im.actor.core.api.ApiRawValue;
import im.actor.core.entity.Group;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.JsonContent;
import im.actor.core.entity.content.system.EntityContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.conductor.ConductorProcessor;
import im.actor.core.modules.groups.GroupsModule;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.core.modules.messaging.actions.entity.CollectionDataLoadHistory;
import im.actor.core.modules.messaging.actions.entity.LoadHistory;
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory;
import im.actor.core.modules.workspace.storage.EventModel;
import im.actor.core.modules.workspace.storage.EventType;
import im.actor.core.network.parser.Update;
import im.actor.core.util.RandomUtils;
import im.actor.runtime.Runtime;
import im.actor.runtime.Zip;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.generic.mvvm.alg.Modification;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.storage.PreferencesStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base of a sub-system module (forms, projects, showcase...). Each group of the module's type
 * keeps the module's records as JSON messages and its settings as the group's ext values. The
 * conductor hands the module the changes of every conversation; those of its groups come to the
 * methods below, which mirror the records into the module's storage. Updates from the server that
 * the module supports come to handleUpdate.
 *
 * @param <S> the storage kept for each group, made by getStorage
 */
public abstract class ProcessorModule<S> implements ConductorProcessor {

    /**
     * Why messages reach the module: a page of history (LOAD), a message that came or was added
     * (ADD), a message whose content changed (UPDATE), or an own message that the server took
     * (SENT).
     */
    public enum ChangeType {
        LOAD, ADD, UPDATE, SENT
    }

    /**
     * Follows the history loads of a group while a screen of the module is open.
     */
    public interface EntityLoadCallback {

        void onProgress(Peer peer, MessageLoadHistory loadHistory);

        void onComplete(Peer peer, MessageLoadHistory loadHistory, List<Message> hotLoadedMessages, boolean loadFull);

        void onCanceled(Peer peer, MessageLoadHistory loadHistory);

        void onFailed(Peer peer, MessageLoadHistory loadHistory);

        void onCollectionProgress(Peer peer, CollectionDataLoadHistory loadHistory);

        void onCollectionComplete(Peer peer, CollectionDataLoadHistory loadHistory);

        void onCollectionCanceled(Peer peer, CollectionDataLoadHistory loadHistory);

        void onCollectionFailed(Peer peer, CollectionDataLoadHistory loadHistory);
    }

    private final ModuleContext context;
    private final Class<S> storageClass;
    private final HashMap<Peer, S> storages = new HashMap<>();
    private volatile EntityLoadCallback loadCallback;

    public ProcessorModule(ModuleContext context, Class<S> storageClass) {
        this.context = context;
        this.storageClass = storageClass;
    }

    // What each module answers

    /**
     * Whether the conversation is a group of this module's type.
     */
    protected abstract boolean shouldHandleConductor(Peer peer);

    public abstract Shortcut[] getGroupShortcuts(Activity activity, Peer peer);

    /**
     * Every batch of messages, service messages among them, after updateMessages.
     */
    protected abstract void act(Peer peer, List<Message> messages, boolean isLoading);

    protected abstract void updateMessages(Peer peer, List<Message> messages, ChangeType type);

    protected abstract void changes(Peer peer, ChangeType type, List<Message> messages);

    /**
     * A JSON message with this record was deleted.
     */
    protected abstract void deleteMessage(Peer peer, long rid, String rawJson);

    protected void deleteMessage(Peer peer, long rid, EntityContent<?> entityContent) {
        deleteMessage(peer, rid, entityContent.getRawJson());
    }

    protected void archiveMessages(Peer peer, List<Long> allArchivedRids, List<Message> existingArchivedJsonMessages) {
    }

    protected void unarchiveMessages(Peer peer, List<Long> allUnarchivedRids, List<Message> existingUnarchivedJsonMessages) {
    }

    /**
     * The group is gone: its records are dropped.
     */
    public void delete(Peer peer) {
    }

    public boolean isSupportedUpdate(Update update) {
        return false;
    }

    public void handleUpdate(Update update) {
    }

    /**
     * The screen that followed the loads is closed.
     */
    public void destroy() {
        loadCallback = null;
    }

    // The conductor

    @Override
    public void conductorProcess(Peer peer, Object data) {
        if (!shouldHandleConductor(peer)) {
            return;
        }
        if (data instanceof MessagesChanged) {
            MessagesChanged changed = (MessagesChanged) data;
            updateMessages(peer, changed.getMessages(), changed.getType());
            act(peer, changed.getMessages(), changed.getType() == ChangeType.LOAD);
            changes(peer, changed.getType(), changed.getMessages());
        } else if (data instanceof MessagesDeleted) {
            for (Message message : ((MessagesDeleted) data).getMessages()) {
                AbsContent content = message.getContent();
                if (content instanceof EntityContent) {
                    deleteMessage(peer, message.getRid(), (EntityContent<?>) content);
                } else if (content instanceof JsonContent) {
                    deleteMessage(peer, message.getRid(), ((JsonContent) content).getRawJson());
                }
            }
        } else if (data instanceof MessagesArchived) {
            MessagesArchived archived = (MessagesArchived) data;
            if (archived.isArchived()) {
                archiveMessages(peer, archived.getRids(), archived.getMessages());
            } else {
                unarchiveMessages(peer, archived.getRids(), archived.getMessages());
            }
        } else if (data instanceof PeerDeleted) {
            delete(peer);
        } else if (data instanceof LoadChanged) {
            EntityLoadCallback callback = loadCallback;
            if (callback != null) {
                reportLoad(peer, (LoadChanged) data, callback);
            }
        }
    }

    private static void reportLoad(Peer peer, LoadChanged load, EntityLoadCallback callback) {
        if (load.getLoadHistory() instanceof CollectionDataLoadHistory) {
            CollectionDataLoadHistory history = (CollectionDataLoadHistory) load.getLoadHistory();
            switch (load.getState()) {
                case PROGRESS:
                    callback.onCollectionProgress(peer, history);
                    break;
                case COMPLETE:
                    callback.onCollectionComplete(peer, history);
                    break;
                case CANCELED:
                    callback.onCollectionCanceled(peer, history);
                    break;
                default:
                    callback.onCollectionFailed(peer, history);
            }
        } else {
            MessageLoadHistory history = (MessageLoadHistory) load.getLoadHistory();
            switch (load.getState()) {
                case PROGRESS:
                    callback.onProgress(peer, history);
                    break;
                case COMPLETE:
                    callback.onComplete(peer, history, load.getHotLoadedMessages(), load.isLoadFull());
                    break;
                case CANCELED:
                    callback.onCanceled(peer, history);
                    break;
                default:
                    callback.onFailed(peer, history);
            }
        }
    }

    public void setLoadCallback(EntityLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    // Records: JSON messages in the group

    protected void addJson(Peer peer, String json) {
        addJson(peer, json, RandomUtils.nextRid());
    }

    protected void addJson(Peer peer, String json, long rid) {
        addJson(peer, json, rid, null);
    }

    protected void addJson(Long parentId, Peer peer, String json) {
        addJson(peer, json, RandomUtils.nextRid(), parentId);
    }

    protected void addJson(Peer peer, String json, long rid, Long parentId) {
        context.getMessagesModule().sendJson(peer, AbsContent.fromMessage(Zip.createApiJsonMessage(json)), rid, parentId, null, null);
    }

    protected Promise<Void> updateJson(Peer peer, String json, long rid) {
        return context.getMessagesModule().updateJson(peer, json, rid, null);
    }

    public void deleteMessages(Peer peer, long[] rids) {
        context.getMessagesModule().deleteMessages(peer, rids);
    }

    public void seen(Peer peer, long rid) {
        Message message = context.getMessagesModule().getConversationEngine(peer).getValue(rid);
        if (message != null) {
            List<Message> messages = new ArrayList<>();
            messages.add(message);
            seenMessages(peer, messages);
        }
    }

    public void seenMessages(Peer peer, List<Message> messages) {
        context.getMessagesModule().seenMessages(peer, messages);
    }

    // Settings: ext values of the group

    protected ApiRawValue getExt(Peer peer, String key) {
        return context.getGroupsModule().getExt(groups().getValue(peer.getPeerId()), key);
    }

    protected Promise<Void> addExt(Peer peer, String key, ApiRawValue value) {
        return context.getGroupsModule().addExt(peer.getPeerId(), key, value);
    }

    protected Promise<Void> removeExt(Peer peer, String key) {
        return context.getGroupsModule().addExt(peer.getPeerId(), key, null);
    }

    /**
     * The nearest group above this one, through the parents, that has the type; null if none.
     */
    protected Peer findParentWithGroupType(Peer peer, GroupType groupType) {
        Group group = groups().getValue(peer.getPeerId());
        while (group != null && group.getParentId() != null) {
            group = groups().getValue(group.getParentId());
            if (group != null && group.getGroupType() == groupType) {
                return group.peer();
            }
        }
        return null;
    }

    // Events of the workspace calendar

    protected void addOrUpdateEvent(long peerUniqueId, long randomId, EventType type, String title,
                                    String description, long startDate, Long endDate) {
        context.getWorkspaceModule().addOrUpdateEvent(
                new EventModel(peerUniqueId, randomId, type, title, description, startDate, endDate, null));
    }

    protected void removeEvent(long peerUniqueId, long randomId, EventType type) {
        context.getWorkspaceModule().removeEvent(peerUniqueId, randomId, type);
    }

    protected void removePeerEvents(Peer peer) {
        context.getWorkspaceModule().removePeerEvents(peer.getUniqueId());
    }

    // What the modules share

    public ModuleContext context() {
        return context;
    }

    protected PreferencesStorage preferences() {
        return context.getPreferences();
    }

    protected int myUid() {
        return context.getAuthModule().myUid();
    }

    protected GroupsModule.Groups groups() {
        return context.getGroupsModule().groups();
    }

    /**
     * The storage of the group, made on the first request with the storage class's constructor
     * that takes the peer.
     */
    protected synchronized S getStorage(Peer peer) {
        S storage = storages.get(peer);
        if (storage == null) {
            try {
                storage = storageClass.getConstructor(Peer.class).newInstance(peer);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            storages.put(peer, storage);
        }
        return storage;
    }

    /**
     * Changes a list that screens show, on the main thread.
     */
    protected <T> void applyBinding(BindedDisplayList<T> list, Modification<T> modification) {
        Runtime.postToMainThread(() -> list.editList(modification));
    }

    // What the conductor carries to the modules

    /**
     * Messages of the conversation that were loaded, came, changed or were sent.
     */
    public static class MessagesChanged {

        private final List<Message> messages;
        private final ChangeType type;

        public MessagesChanged(List<Message> messages, ChangeType type) {
            this.messages = messages;
            this.type = type;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public ChangeType getType() {
            return type;
        }
    }

    /**
     * Messages deleted from the conversation, with the content that they had.
     */
    public static class MessagesDeleted {

        private final List<Message> messages;

        public MessagesDeleted(List<Message> messages) {
            this.messages = messages;
        }

        public List<Message> getMessages() {
            return messages;
        }
    }

    /**
     * Messages moved to or out of the archive: all their ids, and those of them that are stored.
     */
    public static class MessagesArchived {

        private final List<Long> rids;
        private final List<Message> messages;
        private final boolean isArchived;

        public MessagesArchived(List<Long> rids, List<Message> messages, boolean isArchived) {
            this.rids = rids;
            this.messages = messages;
            this.isArchived = isArchived;
        }

        public List<Long> getRids() {
            return rids;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public boolean isArchived() {
            return isArchived;
        }
    }

    /**
     * The conversation was deleted or left.
     */
    public static class PeerDeleted {
    }

    /**
     * A history load of the conversation (of messages, or of collection data) moved on.
     */
    public static class LoadChanged {

        public enum State {
            PROGRESS, COMPLETE, CANCELED, FAILED
        }

        private final LoadHistory loadHistory;
        private final State state;
        private final List<Message> hotLoadedMessages;
        private final boolean loadFull;

        public LoadChanged(LoadHistory loadHistory, State state, List<Message> hotLoadedMessages, boolean loadFull) {
            this.loadHistory = loadHistory;
            this.state = state;
            this.hotLoadedMessages = hotLoadedMessages;
            this.loadFull = loadFull;
        }

        public LoadHistory getLoadHistory() {
            return loadHistory;
        }

        public State getState() {
            return state;
        }

        public List<Message> getHotLoadedMessages() {
            return hotLoadedMessages;
        }

        public boolean isLoadFull() {
            return loadFull;
        }
    }
}
