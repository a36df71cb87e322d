package im.actor.core.modules.messaging;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiMessageReaction;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiStringValue;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.rpc.RequestDeleteChat;
import im.actor.core.api.rpc.RequestMessageRead;
import im.actor.core.api.rpc.RequestMessageRemoveReaction;
import im.actor.core.api.rpc.RequestMessageSetReaction;
import im.actor.core.api.rpc.RequestPinMessage;
import im.actor.core.api.rpc.RequestSearchInDialog;
import im.actor.core.api.rpc.RequestUnpinMessage;
import im.actor.core.api.rpc.RequestUpdateMessage;
import im.actor.core.api.rpc.ResponseReactionsResponse;
import im.actor.core.api.rpc.ResponseSearchInDialog;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageArchived;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessageDelete;
import im.actor.core.api.updates.UpdateMessagePinned;
import im.actor.core.api.updates.UpdateMessageRead;
import im.actor.core.api.updates.UpdateReactionsUpdate;
import im.actor.core.entity.Dialog;
import im.actor.core.entity.Draft;
import im.actor.core.entity.Group;
import im.actor.core.entity.GroupMember;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.MessageState;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.Reaction;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.messaging.actions.ActionsActor;
import im.actor.core.modules.messaging.actions.SenderActor;
import im.actor.core.modules.messaging.actions.entity.LoadHistory;
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory;
import im.actor.core.modules.messaging.dialogs.DialogsActor;
import im.actor.core.modules.messaging.history.ConversationHistory;
import im.actor.core.modules.messaging.history.DialogsHistoryActor;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.core.modules.messaging.router.RouterActor;
import im.actor.core.modules.messaging.router.entity.RouterForceMessageRead;
import im.actor.core.modules.storage.ListFilter;
import im.actor.core.network.parser.Update;
import im.actor.core.util.RandomUtils;
import im.actor.core.viewmodel.ConversationVM;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.LoadHistoryManagerRuntime;
import im.actor.runtime.LoadHistoryManagerRuntimeProvider;
import im.actor.runtime.Zip;
import im.actor.runtime.actors.ActorCreator;
import im.actor.runtime.actors.ActorInterface;
import im.actor.runtime.actors.ActorSystem;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.crypto.Base64Utils;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.promise.Promise;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Messages, conversations and the chat list. Sending goes through the sender (and the actions
 * actor for deletions and the archive), which tell the server; the router keeps every change in
 * the chat database and the engines; the history actors load the conversations and the chat
 * list. The updates of other users' messages come here from the updates module.
 */
public class MessagesModule {

    private static final String QUOTE_KEY = "quote";

    /**
     * Follows one history load (see loadHistory).
     */
    public interface LoadCallBack {

        void onProgress(Peer peer, MessageLoadHistory loadHistory);

        void onComplete(Peer peer, MessageLoadHistory loadHistory, List<Message> hotLoadedMessages, boolean loadFull);

        void onCanceled(Peer peer, MessageLoadHistory loadHistory);

        void onFailed(Peer peer, MessageLoadHistory loadHistory);
    }

    /**
     * One of the module's actors, told or asked.
     */
    public static class ActorFront extends ActorInterface {

        ActorFront(String path, ActorCreator creator) {
            setDest(ActorSystem.system().actorOf(path, creator));
        }

        @Override
        public void send(Object message) {
            super.send(message);
        }

        @Override
        public <T> Promise<T> ask(AskMessage<T> message) {
            return super.ask(message);
        }
    }

    private final ModuleContext context;
    private final LoadHistoryManagerRuntime loadHistoryManager = new LoadHistoryManagerRuntimeProvider();
    private final ItemsEngine<Dialog> dialogsEngine = new ItemsEngine<>();
    private final HashMap<Peer, ItemsEngine<Message>> engines = new HashMap<>();
    private final HashMap<String, ItemsEngine<Message>> childEngines = new HashMap<>();
    private final HashMap<Peer, ConversationVM> conversationVMs = new HashMap<>();
    private final HashMap<Peer, ConversationHistory> histories = new HashMap<>();
    // The lists are held weakly: a list that no screen holds any more leaves them.
    private final HashMap<Peer, Set<BindedDisplayList<Message>>> messageLists = new HashMap<>();
    private final Set<BindedDisplayList<Dialog>> dialogLists = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));
    private final CopyOnWriteArrayList<Load> loads = new CopyOnWriteArrayList<>();
    private final ActorFront router;
    private final ActorFront sender;
    private final ActorFront actions;
    private final ActorFront dialogs;
    private final ActorFront dialogsHistory;

    public MessagesModule(ModuleContext context) {
        this.context = context;
        // One set of actors a messenger, so that a second messenger in the process (as in tests)
        // gets its own.
        String id = "@" + Integer.toHexString(System.identityHashCode(this));
        router = new ActorFront("messages/router" + id, () -> new RouterActor(context, this));
        sender = new ActorFront("messages/sender" + id, () -> new SenderActor(context));
        actions = new ActorFront("messages/actions" + id, () -> new ActionsActor(context));
        dialogs = new ActorFront("messages/dialogs" + id, () -> new DialogsActor(context, this));
        dialogsHistory = new ActorFront("messages/dialogs_history" + id, () -> new DialogsHistoryActor(context));
    }

    /**
     * The account is signed in: what was not sent yet is sent, and the chat list is loaded.
     */
    public void run() {
        sender.send(new SenderActor.Resend());
        actions.send(new ActionsActor.Resend());
        dialogsHistory.send(new DialogsHistoryActor.Start());
    }

    // Updates

    public void onUpdate(Update update) {
        if (update instanceof UpdateMessage) {
            UpdateMessage u = (UpdateMessage) update;
            List<Message> messages = new ArrayList<>();
            messages.add(toMessage(u.getRid(), u.getDate(), u.getSenderUid(), u.getMessage(), u.getParentId(), u.getExt()));
            router.send(new RouterActor.NewMessages(peer(u.getPeer()), messages, false));
        } else if (update instanceof UpdateMessageContentChanged) {
            UpdateMessageContentChanged u = (UpdateMessageContentChanged) update;
            router.send(new RouterActor.ContentChanged(peer(u.getPeer()), u.getRid(), AbsContent.fromMessage(u.getMessage()), null));
        } else if (update instanceof UpdateMessageDelete) {
            UpdateMessageDelete u = (UpdateMessageDelete) update;
            router.send(new RouterActor.DeleteMessages(peer(u.getPeer()), toArray(u.getRids())));
        } else if (update instanceof UpdateMessageRead) {
            UpdateMessageRead u = (UpdateMessageRead) update;
            router.send(new RouterActor.ReadByOthers(peer(u.getPeer()), u.getDate()));
        } else if (update instanceof UpdateReactionsUpdate) {
            UpdateReactionsUpdate u = (UpdateReactionsUpdate) update;
            router.send(new RouterActor.ReactionsChanged(peer(u.getPeer()), u.getRid(), toReactions(u.getReactions())));
        } else if (update instanceof UpdateMessagePinned) {
            UpdateMessagePinned u = (UpdateMessagePinned) update;
            getConversationVM(peer(u.getPeer())).getPinnedMessageRid().change(u.getRid());
        } else if (update instanceof UpdateMessageArchived) {
            UpdateMessageArchived u = (UpdateMessageArchived) update;
            router.send(new RouterActor.ArchiveMessages(peer(u.getPeer()), toArray(u.getRids()), u.isArchived()));
        }
    }

    // Sending

    /**
     * Sends a text; mentions name the users that it mentions (none when null); with none given
     * and autoDetect, they are the group's members whose @nick the text holds. The text goes as
     * it is written: markDownText is not used.
     */
    public void sendMessage(Peer peer, String text, String markDownText, List<Integer> mentions, boolean autoDetect,
                            MessageQuote quote, Long parentId, ApiMapValue ext, Boolean forcePublic,
                            Integer receiverUserId) {
        if (mentions == null && autoDetect && peer.getPeerType() == PeerType.GROUP) {
            mentions = new ArrayList<>();
            for (GroupMember member : context.getGroupsModule().groups().getValue(peer.getPeerId()).getMembers()) {
                UserVM user = context.getUsersModule().getUsers().getOrNull(member.getUid());
                String nick = user != null ? user.getNick().get() : null;
                if (nick != null && Pattern.compile("\\B@" + Pattern.quote(nick) + "\\b").matcher(text).find()) {
                    mentions.add(member.getUid());
                }
            }
        }
        sendContent(peer, AbsContent.fromMessage(new ApiTextMessage(text,
                        mentions != null ? new ArrayList<>(mentions) : new ArrayList<>())),
                RandomUtils.nextRid(), quote, parentId, ext, forcePublic, receiverUserId);
    }

    /**
     * Completes once the conversation holds the message as pending.
     */
    public Promise<Void> sendContent(Peer peer, AbsContent content, long rid, MessageQuote quote, Long parentId,
                                     ApiMapValue ext, Boolean forcePublic, Integer receiverUserId) {
        return sender.ask(new SenderActor.SendContent(peer, rid, content, quote, parentId, ext, forcePublic, null,
                receiverUserId));
    }

    /**
     * Sends a JSON record (of a sub-system module) with the random id given.
     */
    public void sendJson(Peer peer, AbsContent content, long rid, Long parentId, ApiMapValue ext, MessageQuote quote) {
        sendJson(peer, content, rid, parentId, ext, quote, null, null, null);
    }

    /**
     * Sends a JSON record with the options of a message; a new random id when rid is null.
     */
    public void sendJson(Peer peer, AbsContent content, Long rid, Long parentId, ApiMapValue ext, MessageQuote quote,
                         Boolean forcePublic, Boolean isOneWay, Integer receiverUserId) {
        sender.send(new SenderActor.SendContent(peer, rid != null ? rid : RandomUtils.nextRid(), content, quote,
                parentId, ext, forcePublic, isOneWay, receiverUserId));
    }

    /**
     * Replaces the content of the message; ext, when set, replaces its ext values here.
     */
    public Promise<Void> updateContent(Peer peer, long rid, ApiMessage message, ApiMapValue ext) {
        return context.getActorApi().request(new RequestUpdateMessage(buildOutPeer(peer), rid, message)).map(r -> {
            router.send(new RouterActor.ContentChanged(peer, rid, AbsContent.fromMessage(message), ext));
            return null;
        });
    }

    public Promise<Void> updateJson(Peer peer, String json, long rid, ApiMapValue ext) {
        return updateContent(peer, rid, Zip.createApiJsonMessage(json), ext);
    }

    public void deleteMessages(Peer peer, long[] rids) {
        router.send(new RouterActor.DeleteMessages(peer, rids));
        actions.send(new ActionsActor.Action(peer, rids, null));
    }

    public void archiveMessages(Peer peer, long[] rids, boolean archived) {
        router.send(new RouterActor.ArchiveMessages(peer, rids, archived));
        actions.send(new ActionsActor.Action(peer, rids, archived));
    }

    /**
     * This user has seen the messages (service messages of a record, say).
     */
    public void seenMessages(Peer peer, List<Message> messages) {
        List<Long> rids = new ArrayList<>();
        for (Message m : messages) {
            rids.add(m.getRid());
        }
        router.send(new RouterActor.SeenByMe(peer, rids));
    }

    /**
     * This user has read the conversation up to the date: here at once, then on the server.
     */
    public void read(Peer peer, long date) {
        router.send(new RouterForceMessageRead(peer, date));
        context.getNotificationsModule().onRead(peer, date);
        context.getActorApi().request(new RequestMessageRead(buildOutPeer(peer), date));
    }

    /**
     * Removes the conversation from the chat list, with its history.
     */
    public Promise<Void> deleteChat(Peer peer) {
        return context.getActorApi().request(new RequestDeleteChat(buildOutPeer(peer))).map(r -> {
            router.send(new RouterActor.ClearPeer(peer, true));
            return null;
        });
    }

    public Promise<Void> pinMessage(Peer peer, long rid) {
        return context.getActorApi().request(new RequestPinMessage(buildOutPeer(peer), rid)).map(r -> {
            getConversationVM(peer).getPinnedMessageRid().change(rid);
            return null;
        });
    }

    public Promise<Void> unpinMessage(Peer peer) {
        return context.getActorApi().request(new RequestUnpinMessage(buildOutPeer(peer))).map(r -> {
            getConversationVM(peer).getPinnedMessageRid().change(null);
            return null;
        });
    }

    /**
     * Adds (or, with isAdded false, takes back) this user's reaction with the code.
     */
    public Promise<Void> changeReaction(Peer peer, long rid, String code, boolean isAdded) {
        ApiOutPeer outPeer = buildOutPeer(peer);
        return (isAdded ? context.getActorApi().request(new RequestMessageSetReaction(outPeer, rid, code))
                : context.getActorApi().request(new RequestMessageRemoveReaction(outPeer, rid, code)))
                .map((ResponseReactionsResponse r) -> {
                    router.send(new RouterActor.ReactionsChanged(peer, rid, toReactions(r.getReactions())));
                    return null;
                });
    }

    public Promise<ResponseSearchInDialog> requestSearchInDialog(Peer peer, Long parentId, String query, int offset, int limit) {
        return context.getActorApi().request(new RequestSearchInDialog(buildOutPeer(peer), parentId, query, offset, limit));
    }

    // Drafts

    public void saveDraft(String rid, Peer peer, String text, String parentId) {
        String key = draftKey(peer, parentId);
        context.getPreferences().putString(key, text);
        context.getPreferences().putString(key + "_rid", rid);
    }

    /**
     * The draft of the conversation (of its thread parentId), null when there is none.
     */
    public Draft loadDraft(Peer peer, String parentId) {
        String key = draftKey(peer, parentId);
        String text = context.getPreferences().getString(key);
        return text == null || text.isEmpty() ? null
                : new Draft(text, context.getPreferences().getString(key + "_rid"), parentId);
    }

    private static String draftKey(Peer peer, String parentId) {
        return "draft_" + peer.getUniqueId() + (parentId != null ? "_" + parentId : "");
    }

    // History

    /**
     * Loads a page of the conversation's history that the filter selects (all of it with
     * loadFull), storing it when saveToDatabase; the callback, if any, follows the load.
     */
    public void loadHistory(Peer peer, LoadFilterModel filter, Long conductorId, boolean saveToDatabase,
                            boolean loadFull, LoadCallBack callback) {
        if (callback != null) {
            loads.add(new Load(peer, filter, callback));
        }
        getHistoryActor(peer).loadMore(filter, conductorId, saveToDatabase, loadFull);
    }

    public void cancelLoadHistory(Peer peer, LoadHistory loadHistory) {
        getHistoryActor(peer).cancel(loadHistory);
    }

    /**
     * A load moved on: its callbacks hear of it (and forget it when it ended).
     */
    public void onLoadChanged(Peer peer, ProcessorModule.LoadChanged changed) {
        MessageLoadHistory history = (MessageLoadHistory) changed.getLoadHistory();
        for (Load load : loads) {
            if (!load.peer.equals(peer) || !history.isTheSame(load.filter)) {
                continue;
            }
            switch (changed.getState()) {
                case PROGRESS:
                    load.callback.onProgress(peer, history);
                    continue;
                case COMPLETE:
                    load.callback.onComplete(peer, history, changed.getHotLoadedMessages(), changed.isLoadFull());
                    break;
                case CANCELED:
                    load.callback.onCanceled(peer, history);
                    break;
                default:
                    load.callback.onFailed(peer, history);
            }
            loads.remove(load);
        }
    }

    public synchronized ConversationHistory getHistoryActor(Peer peer) {
        ConversationHistory history = histories.get(peer);
        if (history == null) {
            history = new ConversationHistory(peer, context);
            histories.put(peer, history);
        }
        return history;
    }

    /**
     * A screen of the conversation opens: its stored messages are brought in, and with
     * startLoading its whole history is loaded.
     */
    public void onConversationOpen(Peer peer, boolean startLoading) {
        router.send(new RouterActor.Touch(peer));
        if (startLoading) {
            getHistoryActor(peer).start();
        }
    }

    /**
     * Whether the conversation's screens page its history (plain chats) rather than load all of
     * it when opened (the groups of the sub-system modules).
     */
    public boolean supportLazyLoading(Peer peer) {
        if (peer.getPeerType() == PeerType.PRIVATE) {
            return true;
        }
        Group group = context.getGroupsModule().groups().getValue(peer.getPeerId());
        GroupType type = group != null ? group.getGroupType() : GroupType.GROUP;
        return type == GroupType.GROUP || type == GroupType.CHANNEL || type == GroupType.OTHER;
    }

    // What the screens show

    public synchronized ItemsEngine<Message> getConversationEngine(Peer peer) {
        ItemsEngine<Message> engine = engines.get(peer);
        if (engine == null) {
            engine = new ItemsEngine<>();
            engines.put(peer, engine);
        }
        return engine;
    }

    /**
     * The messages of the thread of the message parentRid that a screen of the thread holds; the
     * router keeps it up to date once it exists.
     */
    public synchronized ItemsEngine<Message> getConversationChildEngine(Peer peer, long parentRid) {
        String key = peer.getUniqueId() + "/" + parentRid;
        ItemsEngine<Message> engine = childEngines.get(key);
        if (engine == null) {
            engine = new ItemsEngine<>();
            childEngines.put(key, engine);
        }
        return engine;
    }

    /**
     * The thread's engine if a screen asked for it, else null.
     */
    public synchronized ItemsEngine<Message> findConversationChildEngine(Peer peer, Long parentRid) {
        return parentRid == null ? null : childEngines.get(peer.getUniqueId() + "/" + parentRid);
    }

    public ItemsEngine<Dialog> getDialogsEngine() {
        return dialogsEngine;
    }

    public synchronized ConversationVM getConversationVM(Peer peer) {
        ConversationVM vm = conversationVMs.get(peer);
        if (vm == null) {
            vm = new ConversationVM(context.getPreferences(), peer.getUniqueId());
            conversationVMs.put(peer, vm);
        }
        return vm;
    }

    /**
     * The messages of the conversation, newest first.
     */
    public BindedDisplayList<Message> getMessageDisplayList(Peer peer) {
        return messageList(peer, new ListFilter());
    }

    /**
     * The messages of the conversation in the thread of the message parentRid.
     */
    public BindedDisplayList<Message> getChildMessageDisplayList(Peer peer, long parentRid) {
        return messageList(peer, new ListFilter(ListFilter.FilterType.NONE, parentRid));
    }

    private BindedDisplayList<Message> messageList(Peer peer, ListFilter filter) {
        BindedDisplayList<Message> list = new BindedDisplayList<>(filter);
        synchronized (this) {
            Set<BindedDisplayList<Message>> lists = messageLists.get(peer);
            if (lists == null) {
                lists = Collections.newSetFromMap(new WeakHashMap<>());
                messageLists.put(peer, lists);
            }
            lists.add(list);
        }
        List<Message> items = getConversationEngine(peer).getItems();
        list.editList(l -> {
            l.clear();
            l.addAll(items);
        });
        router.send(new RouterActor.Touch(peer));
        return list;
    }

    /**
     * The dialogs that the filter lets through, newest first.
     */
    public BindedDisplayList<Dialog> getDialogDisplayList(ListFilter filter) {
        BindedDisplayList<Dialog> list = new BindedDisplayList<>(filter);
        dialogLists.add(list);
        List<Dialog> items = dialogsEngine.getItems();
        list.editList(l -> {
            l.clear();
            l.addAll(items);
        });
        return list;
    }

    /**
     * The router changed the conversation's messages: its lists show them.
     */
    public void onMessagesChanged(Peer peer) {
        List<Message> items = getConversationEngine(peer).getItems();
        getConversationVM(peer).getIsEmpty().change(items.isEmpty());
        List<BindedDisplayList<Message>> lists;
        synchronized (this) {
            lists = messageLists.containsKey(peer) ? new ArrayList<>(messageLists.get(peer)) : null;
        }
        if (lists != null) {
            for (BindedDisplayList<Message> list : lists) {
                list.editList(l -> {
                    l.clear();
                    l.addAll(items);
                });
            }
        }
    }

    public void onDialogsChanged() {
        List<Dialog> items = dialogsEngine.getItems();
        for (BindedDisplayList<Dialog> list : new ArrayList<>(dialogLists)) {
            list.editList(l -> {
                l.clear();
                l.addAll(items);
            });
        }
    }

    // The module's parts

    public ActorFront getRouter() {
        return router;
    }

    public ActorFront getDialogs() {
        return dialogs;
    }

    public LoadHistoryManagerRuntime getLoadHistoryManager() {
        return loadHistoryManager;
    }

    public ApiOutPeer buildOutPeer(Peer peer) {
        if (peer.getPeerType() == PeerType.GROUP) {
            Group group = context.getGroupsModule().groups().getValue(peer.getPeerId());
            return new ApiOutPeer(ApiPeerType.GROUP, peer.getPeerId(), group != null ? group.getAccessHash() : 0);
        }
        return new ApiOutPeer(ApiPeerType.PRIVATE, peer.getPeerId(), 0);
    }

    private static Peer peer(ApiPeer peer) {
        return new Peer(peer.getType() == ApiPeerType.GROUP ? PeerType.GROUP : PeerType.PRIVATE, peer.getId());
    }

    /**
     * A message as the server has it: sent, sorted by its date.
     */
    public static Message toMessage(long rid, long date, int senderUid, ApiMessage message, Long parentId,
                                    ApiMapValue ext) {
        return toMessage(rid, date, senderUid, message, parentId, ext, false);
    }

    /**
     * A message of the archive (loaded with its filter) is an archived one.
     */
    public static Message toMessage(long rid, long date, int senderUid, ApiMessage message, Long parentId,
                                    ApiMapValue ext, boolean isArchived) {
        return new Message(rid, date, date, senderUid, MessageState.SENT, null, null, AbsContent.fromMessage(message),
                new ArrayList<>(), ext, 0, quoteOf(ext), parentId, null, null, null, false, isArchived);
    }

    /**
     * The ext that a message goes out with: its quote (the message replied to, or the source of a
     * forward) rides in it under the key "quote".
     */
    public static ApiMapValue withQuote(ApiMapValue ext, MessageQuote quote) {
        if (quote == null) {
            return ext;
        }
        List<ApiMapValueItem> items = ext != null ? new ArrayList<>(ext.getItems()) : new ArrayList<>();
        items.add(new ApiMapValueItem(QUOTE_KEY, new ApiStringValue(Base64Utils.toBase64(quote.toByteArray()))));
        return new ApiMapValue(items);
    }

    private static MessageQuote quoteOf(ApiMapValue ext) {
        for (ApiMapValueItem item : ext != null ? ext.getItems() : new ArrayList<ApiMapValueItem>()) {
            if (QUOTE_KEY.equals(item.getKey()) && item.getValue() instanceof ApiStringValue) {
                try {
                    return MessageQuote.fromBytes(Base64Utils.fromBase64(((ApiStringValue) item.getValue()).getText()));
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static List<Reaction> toReactions(List<ApiMessageReaction> reactions) {
        List<Reaction> res = new ArrayList<>();
        for (ApiMessageReaction r : reactions) {
            res.add(new Reaction(r.getCode(), r.getUsers()));
        }
        return res;
    }

    private static long[] toArray(List<Long> rids) {
        long[] res = new long[rids.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = rids.get(i);
        }
        return res;
    }

    private static class Load {
        private final Peer peer;
        private final LoadFilterModel filter;
        private final LoadCallBack callback;

        private Load(Peer peer, LoadFilterModel filter, LoadCallBack callback) {
            this.peer = peer;
            this.filter = filter;
            this.callback = callback;
        }
    }
}
