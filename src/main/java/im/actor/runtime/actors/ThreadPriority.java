/*
 * Dispatcher thread priority; ActorSystem creates its dispatchers with NORMAL.
 */
package im.actor.runtime.actors;

public enum ThreadPriority {
    HIGH, NORMAL, LOW
}
