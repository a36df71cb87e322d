package im.actor.core.viewmodel;

/**
 * The outcome of a command sent to the server.
 */
public interface CommandCallback<T> {

    void onResult(T res);

    void onError(Exception e);
}
