package im.actor.runtime.actors;

import im.actor.runtime.promise.Promise;

/**
 * Handles its messages one at a time on the thread of its dispatcher. preStart runs before the
 * first message, postStop after a PoisonPill.
 */
public class Actor {

    private ActorScope scope;

    void init(ActorScope scope) {
        this.scope = scope;
    }

    public void preStart() {
    }

    public void onReceive(Object message) {
    }

    /**
     * Answers an AskMessage; the asker's promise completes with the returned promise.
     */
    public Promise<?> onAsk(Object message) throws Exception {
        throw new RuntimeException("Unsupported ask: " + message);
    }

    public void postStop() {
    }

    public ActorRef self() {
        return scope.getRef();
    }

    /**
     * Sends the message to this actor after the delay, in milliseconds.
     */
    public void schedule(Object message, long delay) {
        scope.schedule(message, delay);
    }
}
