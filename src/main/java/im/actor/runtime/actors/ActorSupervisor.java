package im.actor.runtime.actors;

/**
 * Told when the actor throws while it handles a message; the actor stays and gets the next one.
 */
public interface ActorSupervisor {
    void onActorFailure(ActorRef ref, Exception e);
}
