/*
 * A handle for reaching an actor: send and ask both hand the message to the endpoint's scope, and
 * ask also passes the resolver that receives the answer.
 */
package im.actor.runtime.actors;

import im.actor.runtime.actors.dispatch.ActorEndpoint;
import im.actor.runtime.promise.PromiseResolver;

public class ActorRef {

    private final ActorEndpoint endpoint;

    ActorRef(ActorEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void send(Object message) {
        endpoint.getScope().send(message, null);
    }

    void ask(Object message, PromiseResolver<?> resolver) {
        endpoint.getScope().send(message, resolver);
    }
}
