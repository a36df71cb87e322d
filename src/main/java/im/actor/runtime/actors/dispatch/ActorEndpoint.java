/*
 * Endpoint named by a fixed path, whose mailbox and scope are attached later through connect; both
 * getters return null until connect is called.
 */
package im.actor.runtime.actors.dispatch;

import im.actor.runtime.actors.ActorScope;

public class ActorEndpoint {
    private Mailbox mailbox;
    private ActorScope scope;
    private final String path;

    public ActorEndpoint(String path) {
        this.path = path;
    }

    public void connect(Mailbox mailbox, ActorScope scope) {
        this.mailbox = mailbox;
        this.scope = scope;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public String getPath() {
        return path;
    }

    public ActorScope getScope() {
        return scope;
    }
}
