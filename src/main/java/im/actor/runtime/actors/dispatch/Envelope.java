package im.actor.runtime.actors.dispatch;

import im.actor.runtime.actors.ActorScope;
import im.actor.runtime.promise.PromiseResolver;

/**
 * A message on its way to an actor; an ask carries the resolver of the asker's promise.
 */
public class Envelope {
    private final ActorScope scope;
    private final Object message;
    private final PromiseResolver<?> resolver;

    public Envelope(ActorScope scope, Object message, PromiseResolver<?> resolver) {
        this.scope = scope;
        this.message = message;
        this.resolver = resolver;
    }

    public ActorScope getScope() {
        return scope;
    }

    public Object getMessage() {
        return message;
    }

    public PromiseResolver<?> getResolver() {
        return resolver;
    }
}
