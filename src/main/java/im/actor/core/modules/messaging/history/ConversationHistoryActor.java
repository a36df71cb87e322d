/*
 * Loads one conversation's history page by page, driven by messages the actor sends to itself. A
 * load starts in onLoadMore, which takes the stored MessageLoadHistory for the filter or creates a
 * new one. request then sends RequestLoadHistory, and the reply returns as a Page. onPage builds
 * the messages, notes gaps and, if asked, has the router store them before a Stored message comes
 * back. onStored moves the cursor, saves the progress, and then either requests the next page or
 * finishes. The running list is the shared state: only loads in it may act on a Page or Stored, so
 * Cancel, Reset and Failed stop a load by taking it out.
 */
package im.actor.core.modules.messaging.history;

import im.actor.core.api.ApiListLoadMode;
import im.actor.core.api.ApiMessageContainer;
import im.actor.core.api.rpc.RequestLoadCollectionData;
import im.actor.core.api.rpc.RequestLoadHistory;
import im.actor.core.api.rpc.ResponseLoadHistory;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.modules.messaging.actions.entity.CollectionDataLoadHistory;
import im.actor.core.modules.messaging.actions.entity.LoadHistory;
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.core.modules.messaging.router.RouterActor;
import im.actor.runtime.Log;
import im.actor.runtime.actors.Actor;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the history of one conversation from the server, a page at a time. Each load (its
 * filter: the direction, a gap to fill, threads, data types...) is kept in the load-history
 * database with how far it got, so that the next page goes on from there and a finished load is
 * not repeated. The pages go to the router (stored, when asked) and the gaps they leave in the
 * stored history are noted; every step of a load is reported to the module's load callbacks
 * and, through the conductor, to the sub-system modules.
 */
public class ConversationHistoryActor extends Actor {

    /**
     * Page size of every history request. A page with fewer messages than this marks the load
     * complete.
     */
    private static final String TAG = "ConversationHistory";
    static final int LIMIT = 40;

    /**
     * The conversation whose history this actor loads. Every request, stored progress record and
     * report uses this peer.
     */
    private final Peer peer;
    private final ModuleContext context;
    /**
     * Loads in flight. A load enters in onLoadMore and leaves on completion, cancel, failure or
     * reset; membership is checked by MessageLoadHistory.equals.
     */
    private final List<MessageLoadHistory> running = new ArrayList<>();

    public ConversationHistoryActor(Peer peer, ModuleContext context) {
        this.peer = peer;
        this.context = context;
    }

    private MessagesModule module() {
        return context.getMessagesModule();
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Start) {
            // The default load runs backward from the newest history with no other filter, stores
            // the pages and keeps loading until the load is complete.
            onLoadMore(new LoadFilterModel(ApiListLoadMode.BACKWARD, null, false, null, null, null, false, null),
                    null, true, true);
        } else if (message instanceof LoadMore) {
            LoadMore m = (LoadMore) message;
            onLoadMore(m.loadFilterModel, m.conductorId, m.saveToDatabase, m.loadFull);
        } else if (message instanceof LoadUntilSpecificMessage) {
            LoadUntilSpecificMessage m = (LoadUntilSpecificMessage) message;
            // A BOTH load around the message date ends after a single page, because onPage marks
            // every BOTH load complete.
            onLoadMore(new LoadFilterModel(ApiListLoadMode.BOTH, m.messageDate, false, null, null, null, false,
                    null), null, true, false);
        } else if (message instanceof LoadCollectionData) {
            onLoadCollectionData(((LoadCollectionData) message).newTab);
        } else if (message instanceof Cancel) {
            Cancel m = (Cancel) message;
            // The loop runs over a copy because it removes matching loads from running as it goes.
            for (MessageLoadHistory h : new ArrayList<>(running)) {
                // A load matches if it equals the given load, or if both ids are set and equal, so
                // Cancel(rid) only finds a load that has already been saved and given its id.
                if (h.equals(m.loadHistory) || (h.getId() != null && m.rid != null && h.getId().equals(m.rid))) {
                    h.setCancelled(true);
                    running.remove(h);
                    report(h, ProcessorModule.LoadChanged.State.CANCELED, null, false);
                }
            }
        } else if (message instanceof Page) {
            onPage((Page) message);
        } else if (message instanceof Stored) {
            onStored((Stored) message);
        } else if (message instanceof Failed) {
            Failed m = (Failed) message;
            // A failed load always leaves running. FAILED is reported only if Cancel has not
            // already reported it as CANCELED.
            running.remove(m.history);
            if (!m.history.isCancelled()) {
                report(m.history, ProcessorModule.LoadChanged.State.FAILED, null, false);
            }
        } else if (message instanceof Reset) {
            for (MessageLoadHistory h : running) {
                // Marking each load cancelled makes any Page or Stored still on its way be
                // dropped.
                h.setCancelled(true);
            }
            running.clear();
            // With the stored progress gone, the next load for any filter starts from a new
            // MessageLoadHistory.
            module().getLoadHistoryManager().deleteAllMessageLoadHistories(peer.getUniqueId());
        }
    }

    @Override
    public Promise<?> onAsk(Object message) throws Exception {
        if (message instanceof Clear) {
            // Reset runs first, so no in-flight page can write into the conversation once the
            // router has cleared it. isDeleted is false, so the chat stays in the dialogs.
            onReceive(new Reset());
            return module().getRouter().ask(new RouterActor.ClearPeer(peer, false));
        }
        // Any other asked message is handled as a plain one, and the promise succeeds as soon as
        // it returns, without waiting for the load it may start.
        onReceive(message);
        return Promise.success(null);
    }

    private void onLoadMore(LoadFilterModel filter, Long conductorId, boolean saveToDatabase, boolean loadFull) {
        module().getLoadHistoryManager().getMessageLoadHistory(peer.getUniqueId(), filter).then(stored -> {
            // A new load has a null id until its first save, and it carries the conductorId of the
            // request that started it.
            MessageLoadHistory history = stored != null ? stored
                    : new MessageLoadHistory(null, conductorId, peer.getUniqueId(), null, null, filter, null, false);
            // A second request for a load that is already running is dropped.
            if (running.contains(history)) {
                return;
            }
            if (history.isLoadCompleted()) {
                // A load already finished requests nothing and reports COMPLETE with an empty
                // message list.
                report(history, ProcessorModule.LoadChanged.State.COMPLETE, new ArrayList<>(), loadFull);
                return;
            }
            running.add(history);
            request(history, saveToDatabase, loadFull);
        });
    }

    private void request(MessageLoadHistory history, boolean saveToDatabase, boolean loadFull) {
        long date = history.getAdjustedLastLoadedFlag();
        // Null filter lists go to the server as empty lists.
        context.getActorApi().request(new RequestLoadHistory(module().buildOutPeer(peer), date, history.getLoadMode(),
                        LIMIT, orEmpty(history.getParentIds()), orEmpty(history.getDataTypes()),
                        orEmpty(history.getNotDataTypes()), history.getJustArchive(), history.getLoadChildren(),
                        orEmpty(history.getRandomIds())))
                .then(r -> self().send(new Page(history, r, saveToDatabase, loadFull)))
                .failure(e -> {
                    Log.d(TAG, "Load failed: " + e);
                    self().send(new Failed(history));
                });
    }

    private void onPage(Page page) {
        MessageLoadHistory history = page.history;
        // Drops pages of loads that were cancelled, reset or failed after the request went out.
        if (history.isCancelled() || !running.contains(history)) {
            return;
        }
        ResponseLoadHistory response = page.response;
        context.getUsersModule().onUsers(response.getUsers());
        List<Message> messages = new ArrayList<>();
        // Starting at the extremes lets any real date replace them. For dates 300, 120 and 250,
        // oldest ends at 120 and newest at 300. On an empty page they stay at the extremes, and
        // onStored ignores them then.
        long oldest = Long.MAX_VALUE;
        long newest = Long.MIN_VALUE;
        for (ApiMessageContainer c : response.getHistory()) {
            messages.add(MessagesModule.toMessage(c.getRandomId(), c.getDate(), c.getSenderUid(), c.getMessage(),
                    c.getParentId(), c.getExt(), history.getJustArchive()));
            oldest = Math.min(oldest, c.getDate());
            newest = Math.max(newest, c.getDate());
        }
        // For example, 40 messages leave the load open, while 39 end it; a BOTH load always ends
        // after this page.
        history.setLoadCompleted(messages.size() < LIMIT || history.getLoadMode() == ApiListLoadMode.BOTH);
        // The gaps are found before the page is stored: a loaded message that the conversation
        // does not hold yet starts or ends one.
        module().getLoadHistoryManager().handleMessageGaps(history, messages);
        Stored stored = new Stored(history, page, messages, oldest, newest);
        if (page.saveToDatabase) {
            module().getRouter().ask(new RouterActor.NewMessages(peer, messages, true))
                    .after((r, e) -> self().send(stored));
        } else {
            onStored(stored);
        }
    }

    private void onStored(Stored s) {
        MessageLoadHistory history = s.history;
        // Checked again because a Cancel or Reset can arrive while the router stores the page.
        if (history.isCancelled() || !running.contains(history)) {
            return;
        }
        if (!s.messages.isEmpty()) {
            // The cursor steps one past the page's edge. For a backward page with dates 120 to 300
            // it becomes 119, and for a forward page it becomes 301.
            history.setLastLoadedFlag(history.getLoadMode() == ApiListLoadMode.FORWARD ? s.newest + 1 : s.oldest - 1);
        }
        history.appendLoadCount(s.messages.size());
        // The total comes from the server's count, while appendLoadCount adds up the messages this
        // load received.
        history.setMessageCount(s.page.response.getCount());
        module().getLoadHistoryManager().saveMessageLoadHistory(history).then(saved -> {
            if (saved != null) {
                // The id from the first save lets later saves of this load and Cancel(rid) find
                // it.
                history.setId(saved.getId());
            }
        });
        module().getConversationVM(peer).getIsLoaded().change(true);
        // A full load stays in running and asks for the next page with the same cursor object,
        // reporting PROGRESS for each page but the last.
        if (s.page.loadFull && !history.isLoadCompleted()) {
            report(history, ProcessorModule.LoadChanged.State.PROGRESS, null, true);
            request(history, s.page.saveToDatabase, true);
        } else {
            // A load that is not full ends after one page and reports COMPLETE with that page,
            // even if more history remains.
            running.remove(history);
            report(history, ProcessorModule.LoadChanged.State.COMPLETE, s.messages, s.page.loadFull);
        }
    }

    private void onLoadCollectionData(int newTab) {
        // Collection loads are not added to running, so Cancel cannot stop them, and only the
        // conductor hears of them.
        CollectionDataLoadHistory history = new CollectionDataLoadHistory(peer.getUniqueId(), newTab);
        context.getConductor().process(peer, new ProcessorModule.LoadChanged(history,
                ProcessorModule.LoadChanged.State.PROGRESS, null, false));
        context.getActorApi().request(new RequestLoadCollectionData(peer.getPeerId(), newTab, 0, false))
                .after((r, e) -> {
                    // The load counts as complete only if the request succeeded.
                    history.setLoadCompleted(e == null);
                    context.getConductor().process(peer, new ProcessorModule.LoadChanged(history, e == null
                            ? ProcessorModule.LoadChanged.State.COMPLETE : ProcessorModule.LoadChanged.State.FAILED,
                            null, false));
                });
    }

    private void report(MessageLoadHistory history, ProcessorModule.LoadChanged.State state, List<Message> hot,
                        boolean loadFull) {
        // The module's load callbacks hear of each change before the conductor does.
        ProcessorModule.LoadChanged changed = new ProcessorModule.LoadChanged(history, state, hot, loadFull);
        module().onLoadChanged(peer, changed);
        context.getConductor().process(peer, changed);
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<>();
    }

    // Messages

    public static class Start {
    }

    public static class LoadMore {
        private final LoadFilterModel loadFilterModel;
        private final Long conductorId;
        private final boolean saveToDatabase;
        private final boolean loadFull;

        public LoadMore(LoadFilterModel loadFilterModel, Long conductorId, boolean saveToDatabase, boolean loadFull) {
            this.loadFilterModel = loadFilterModel;
            this.conductorId = conductorId;
            this.saveToDatabase = saveToDatabase;
            this.loadFull = loadFull;
        }
    }

    /**
     * Loads the data of the collection (a tab of the group's screen) newTab.
     */
    public static class LoadCollectionData {
        private final int newTab;

        public LoadCollectionData(int newTab) {
            this.newTab = newTab;
        }
    }

    /**
     * Loads the page of history around the message.
     */
    public static class LoadUntilSpecificMessage {
        private final long messageRid;
        private final long messageDate;

        public LoadUntilSpecificMessage(long messageRid, long messageDate) {
            this.messageRid = messageRid;
            this.messageDate = messageDate;
        }
    }

    /**
     * Stops a running load: the load itself, or the one with this id.
     */
    public static class Cancel {
        private final LoadHistory loadHistory;
        private final Long rid;

        public Cancel(LoadHistory loadHistory) {
            this.loadHistory = loadHistory;
            this.rid = null;
        }

        public Cancel(long rid) {
            this.loadHistory = null;
            this.rid = rid;
        }
    }

    /**
     * Forgets how far the loads got, so that the history is loaded again from the start.
     */
    public static class Reset implements AskMessage<Void> {
    }

    /**
     * Forgets the loads and drops the stored messages of the conversation.
     */
    public static class Clear implements AskMessage<Void> {
    }

    /**
     * A server reply tagged with its load and the flags of the request that started that load.
     */
    private static class Page {
        private final MessageLoadHistory history;
        private final ResponseLoadHistory response;
        private final boolean saveToDatabase;
        private final boolean loadFull;

        private Page(MessageLoadHistory history, ResponseLoadHistory response, boolean saveToDatabase, boolean loadFull) {
            this.history = history;
            this.response = response;
            this.saveToDatabase = saveToDatabase;
            this.loadFull = loadFull;
        }
    }

    /**
     * A handled page that waits for the router to store it. It carries the page's oldest and
     * newest dates for the cursor.
     */
    private static class Stored {
        private final MessageLoadHistory history;
        private final Page page;
        private final List<Message> messages;
        private final long oldest;
        private final long newest;

        private Stored(MessageLoadHistory history, Page page, List<Message> messages, long oldest, long newest) {
            this.history = history;
            this.page = page;
            this.messages = messages;
            this.oldest = oldest;
            this.newest = newest;
        }
    }

    private static class Failed {
        private final MessageLoadHistory history;

        private Failed(MessageLoadHistory history) {
            this.history = history;
        }
    }
}
