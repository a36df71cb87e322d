/*
 * Keeps a registry of live actors by path and one envelope collection per dispatcher name. Under
 * the system lock, actorOf either reuses the ref for a path or builds the endpoint, ref, scope and
 * mailbox, registers the path and queues START. onStopped, called from a scope's send on a
 * PoisonPill, removes the path again.
 */
package im.actor.runtime.actors;

import im.actor.runtime.actors.dispatch.ActorEndpoint;
import im.actor.runtime.actors.dispatch.Envelope;
import im.actor.runtime.actors.dispatch.Mailbox;
import im.actor.runtime.actors.dispatch.queue.QueueCollection;
import im.actor.runtime.actors.dispatch.queue.QueueDispatcher;

import java.util.HashMap;

/**
 * Creates actors by path. Each dispatcher name gets one thread, shared by the actors that name it;
 * actors without a dispatcher share "default".
 */
public class ActorSystem {

    private static final ActorSystem SYSTEM = new ActorSystem();

    public static ActorSystem system() {
        return SYSTEM;
    }

    private final HashMap<String, QueueCollection<Envelope>> dispatchers = new HashMap<>();
    private final HashMap<String, ActorRef> actors = new HashMap<>();

    /**
     * A path that names a running actor gives that actor; props are then not used.
     */
    public synchronized ActorRef actorOf(Props props, String path) {
        ActorRef ref = actors.get(path);
        if (ref != null) {
            return ref;
        }
        String dispatcher = props.getDispatcher() != null ? props.getDispatcher() : "default";
        QueueCollection<Envelope> collection = dispatchers.get(dispatcher);
        if (collection == null) {
            collection = new QueueCollection<>();
            // The lambda hands each envelope to its own scope's process, which lets actors on many
            // paths share one collection.
            new QueueDispatcher<>(dispatcher, ThreadPriority.NORMAL, collection,
                    envelope -> envelope.getScope().process(envelope));
            dispatchers.put(dispatcher, collection);
        }
        ActorEndpoint endpoint = new ActorEndpoint(path);
        ref = new ActorRef(endpoint);
        ActorScope scope = new ActorScope(this, props, endpoint, ref);
        endpoint.connect(new Mailbox(collection), scope);
        // Registered before START is queued; later actorOf calls for this path return this ref
        // until a PoisonPill removes it.
        actors.put(path, ref);
        scope.send(ActorScope.START, null);
        return ref;
    }

    public ActorRef actorOf(String path, ActorCreator creator) {
        return actorOf(Props.create(creator), path);
    }

    synchronized void onStopped(String path, ActorRef ref) {
        // Two-argument remove: if a newer actor already holds the path, its entry is left alone.
        actors.remove(path, ref);
    }
}
