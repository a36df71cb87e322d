package im.actor.core.modules.storage;

import im.actor.core.Messenger;

/**
 * What a list engine of view models reads the messenger's records with; the in-memory engines
 * (Storage.createListEngine) are filled by their owners and ask nothing of it.
 */
public class ListFilterModule {

    private final Messenger messenger;

    public ListFilterModule(Messenger messenger) {
        this.messenger = messenger;
    }
}
