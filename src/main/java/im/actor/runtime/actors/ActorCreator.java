/*
 * Supplies a new actor instance and may throw while doing so.
 */
package im.actor.runtime.actors;

public interface ActorCreator {
    Actor create() throws Exception;
}
