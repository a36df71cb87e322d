package im.actor.core.viewmodel;

/**
 * Whether a user is online, and when the user was last seen (seconds; 0 when unknown).
 */
public class UserPresence {

    public enum State {
        UNKNOWN, ONLINE, OFFLINE
    }

    private final State state;
    private final long lastSeen;

    public UserPresence(State state, long lastSeen) {
        this.state = state;
        this.lastSeen = lastSeen;
    }

    public State getState() {
        return state;
    }

    public long getLastSeen() {
        return lastSeen;
    }
}
