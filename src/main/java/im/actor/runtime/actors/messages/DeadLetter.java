/*
 * Wraps any message object, returning it from getMessage and printing it as DeadLetter(...) in
 * toString.
 */
package im.actor.runtime.actors.messages;

public class DeadLetter {
    private Object message;

    public DeadLetter(Object message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DeadLetter(" + message + ")";
    }

    public Object getMessage() {
        return message;
    }
}
