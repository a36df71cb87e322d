package im.actor.core.modules.common.storage;

import im.actor.core.entity.Peer;

/**
 * The storage that a processor module keeps for one group. A module whose records live in its
 * own database names this class itself and never asks for one.
 */
public class EntityStorage {

    protected final Peer peer;

    public EntityStorage(Peer peer) {
        this.peer = peer;
    }
}
