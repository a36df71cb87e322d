package im.actor.runtime.actors.messages;

/**
 * The result type of an ask or a promise that carries no value; null is its only value.
 */
public final class Void {
    private Void() {
    }
}
