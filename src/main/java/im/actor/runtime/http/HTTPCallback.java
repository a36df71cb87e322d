package im.actor.runtime.http;

/**
 * Called on a network thread, not on the main thread.
 */
public interface HTTPCallback {

    void onResponse(HTTPResponse response);

    void onFailure(HTTPError error);
}
