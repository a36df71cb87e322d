/*
 * Immutable recipe for making an actor: a creator plus an optional dispatcher name and supervisor,
 * both null after create(ActorCreator). The change methods return new copies, so a shared Props is
 * never altered.
 */
package im.actor.runtime.actors;

public final class Props {

    /**
     * Each call asks the creator for a new actor, and any exception it throws propagates.
     */
    public Actor create() throws Exception {
        return creator.create();
    }

    public Props changeDispatcher(String dispatcher) {
        return new Props(dispatcher, creator, supervisor);
    }

    public Props changeSupervisor(ActorSupervisor supervisor) {
        return new Props(dispatcher, creator, supervisor);
    }

    public static Props create(ActorCreator ctor) {
        return new Props(null, ctor, null);
    }

    private Props(String dispatcher, ActorCreator creator, ActorSupervisor supervisor) {
        this.creator = creator;
        this.dispatcher = dispatcher;
        this.supervisor = supervisor;
    }

    private final ActorCreator creator;
    private final String dispatcher;
    private final ActorSupervisor supervisor;

    public String getDispatcher() {
        return dispatcher;
    }

    public ActorSupervisor getSupervisor() {
        return supervisor;
    }
}
