package im.actor.runtime.threading;

/**
 * Runs each runnable on the dispatcher's own thread, one after another, in the order given.
 */
public interface ImmediateDispatcher {
    void dispatchNow(Runnable runnable);
}
