package im.actor.runtime.actors.ask;

/**
 * A message that is asked rather than sent; the actor answers it with a value of type T.
 */
public interface AskMessage<T> {
}
