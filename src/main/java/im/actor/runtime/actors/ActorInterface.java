package im.actor.runtime.actors;

import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.promise.Promise;

/**
 * A plain object in front of an actor: its methods turn calls into messages.
 */
public class ActorInterface {

    private ActorRef dest;

    protected void setDest(ActorRef dest) {
        this.dest = dest;
    }

    protected void send(Object message) {
        dest.send(message);
    }

    protected <T> Promise<T> ask(AskMessage<T> message) {
        return new Promise<>(resolver -> dest.ask(message, resolver));
    }
}
