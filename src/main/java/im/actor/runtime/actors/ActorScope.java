/*
 * Ties one actor to its mailbox and its lifecycle. Senders on any thread call send, which queues
 * an Envelope unless the scope has stopped. The dispatcher then calls process once per envelope,
 * which builds the actor the first time, routes asks to onAsk and plain messages to onReceive, and
 * stops on a PoisonPill. The check in send and the stop in process hold the same lock on the
 * scope, so an envelope is either already in the mailbox when it is disposed or is turned away.
 */
package im.actor.runtime.actors;

import im.actor.runtime.Log;
import im.actor.runtime.actors.dispatch.ActorEndpoint;
import im.actor.runtime.actors.dispatch.Envelope;
import im.actor.runtime.actors.messages.DeadLetter;
import im.actor.runtime.actors.messages.PoisonPill;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.promise.PromiseResolver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The running state of one actor: it creates the actor on its dispatcher, hands it each
 * envelope and stops it on a PoisonPill. Messages for a stopped actor become dead letters.
 */
public class ActorScope {

    /**
     * actorOf queues this marker first, so the actor is created and preStarted on its dispatcher
     * before any real message arrives.
     */
    static final Object START = new Object();

    /**
     * A single daemon thread serves the delayed sends of every scope; because it is a daemon, it
     * does not keep the JVM alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "actor_timer");
        thread.setDaemon(true);
        return thread;
    });

    private final ActorSystem system;
    private final Props props;
    private final ActorEndpoint endpoint;
    private final ActorRef ref;
    private Actor actor;
    private volatile boolean isStopped;

    ActorScope(ActorSystem system, Props props, ActorEndpoint endpoint, ActorRef ref) {
        this.system = system;
        this.props = props;
        this.endpoint = endpoint;
        this.ref = ref;
    }

    public ActorRef getRef() {
        return ref;
    }

    /**
     * A PoisonPill frees the path at once, so that a new actor may take it while this one stops.
     */
    void send(Object message, PromiseResolver<?> resolver) {
        if (message instanceof PoisonPill) {
            // Runs outside the lock, even when the actor has already stopped, so the path is freed
            // before the pill is queued.
            system.onStopped(endpoint.getPath(), ref);
        }
        synchronized (this) {
            if (isStopped) {
                deadLetter(message, resolver);
            } else {
                endpoint.getMailbox().schedule(new Envelope(this, message, resolver));
            }
        }
    }

    void schedule(Object message, long delay) {
        // The delayed message goes through send when it fires, so it becomes a dead letter if the
        // actor stopped in the meantime.
        TIMER.schedule(() -> send(message, null), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Called on the dispatcher's thread, one envelope at a time.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void process(Envelope envelope) {
        Object message = envelope.getMessage();
        PromiseResolver resolver = envelope.getResolver();
        // Envelopes that reach the scope after the stop are refused here, and any ask among them
        // fails.
        if (isStopped) {
            deadLetter(message, resolver);
            return;
        }
        try {
            // If create throws, actor stays null and the next envelope tries again. If preStart
            // throws, the instance is kept and preStart is not run a second time.
            if (actor == null) {
                actor = props.create();
                actor.init(this);
                actor.preStart();
            }
            if (message == START) {
                return;
            }
            if (message instanceof PoisonPill) {
                synchronized (this) {
                    isStopped = true;
                    // The mailbox is drained under the same lock that send uses, so nothing can be
                    // queued between setting the flag and the drain.
                    for (Envelope rest : endpoint.getMailbox().dispose()) {
                        deadLetter(rest.getMessage(), rest.getResolver());
                    }
                }
                actor.postStop();
            } else if (resolver != null) {
                ((Promise) actor.onAsk(message)).pipeTo(resolver);
            } else {
                // Any exception from onAsk, onReceive or postStop reaches the catch below.
                actor.onReceive(message);
            }
        } catch (Exception e) {
            // The asker's promise fails with the exception before the supervisor, or the log if
            // there is none, is told.
            if (resolver != null) {
                resolver.tryError(e);
            }
            if (props.getSupervisor() != null) {
                props.getSupervisor().onActorFailure(ref, e);
            } else {
                Log.d(endpoint.getPath(), "Actor failed: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * A dead message is only logged. An ask among them is failed with the dead letter's text, so
     * its promise still completes.
     */
    private void deadLetter(Object message, PromiseResolver<?> resolver) {
        DeadLetter letter = new DeadLetter(message);
        Log.d(endpoint.getPath(), letter.toString());
        if (resolver != null) {
            resolver.tryError(new RuntimeException(letter.toString()));
        }
    }
}
