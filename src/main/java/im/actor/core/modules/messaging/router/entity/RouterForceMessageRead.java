/*
 * Ask message carrying a peer and a date, answered with a Void reply; both fields are set once in
 * the constructor and only read afterwards.
 */
package im.actor.core.modules.messaging.router.entity;

import im.actor.core.entity.Peer;
import im.actor.runtime.actors.ask.AskMessage;

public class RouterForceMessageRead implements AskMessage<im.actor.runtime.actors.messages.Void> {

    private Peer peer;
    private long lastDate;

    public RouterForceMessageRead(Peer peer, long lastDate) {
        this.peer = peer;
        this.lastDate = lastDate;
    }

    public long getLastDate() {
        return lastDate;
    }

    public Peer getPeer() {
        return peer;
    }
}
