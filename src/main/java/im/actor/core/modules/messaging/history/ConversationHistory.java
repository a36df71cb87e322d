package im.actor.core.modules.messaging.history;

import im.actor.core.entity.Peer;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.messaging.actions.entity.LoadHistory;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.runtime.actors.ActorInterface;
import im.actor.runtime.actors.ActorSystem;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.promise.Promise;

/**
 * Front for the per-peer history actor; each call only wraps its arguments in a message.
 */
public class ConversationHistory extends ActorInterface {

    public ConversationHistory(Peer peer, ModuleContext context) {
        // The actor name is built from the peer's string form, so each peer gets its own history
        // path; and from the messenger's context, so that a second messenger in the process (as in
        // tests) gets its own, as MessagesModule's actors do.
        setDest(ActorSystem.system().actorOf("history/" + peer + "@" + Integer.toHexString(System.identityHashCode(context)),
                () -> new ConversationHistoryActor(peer, context)));
    }

    public void start() {
        send(new ConversationHistoryActor.Start());
    }

    public void loadMore(LoadFilterModel loadFilterModel, Long conductorId, boolean saveToDatabase, boolean loadFull) {
        send(new ConversationHistoryActor.LoadMore(loadFilterModel, conductorId, saveToDatabase, loadFull));
    }

    public void loadCollectionData(int newTab) {
        send(new ConversationHistoryActor.LoadCollectionData(newTab));
    }

    public void loadUntilSpecificMessage(final long messageRid, final long messageDate) {
        send(new ConversationHistoryActor.LoadUntilSpecificMessage(messageRid, messageDate));
    }

    public void cancel(LoadHistory loadHistory) {
        send(new ConversationHistoryActor.Cancel(loadHistory));
    }

    public void cancel(long rid) {
        send(new ConversationHistoryActor.Cancel(rid));
    }

    /**
     * Reset and clear use ask instead of send, so callers get a Promise that completes once the
     * actor has handled the request.
     */
    public Promise<Void> reset() {
        return ask(new ConversationHistoryActor.Reset());
    }

    public Promise<Void> clear() {
        return ask(new ConversationHistoryActor.Clear());
    }
}
