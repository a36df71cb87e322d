package im.actor.runtime.bser;

/**
 * Makes the empty instance that Bser then fills through parse.
 */
public interface BserCreator<T extends BserObject> {
    T createInstance();
}
