package im.actor.runtime.eventbus;

public abstract class Event {

    /**
     * The name that subscribers of one kind of event subscribe with.
     */
    public abstract String getType();
}
