package im.actor.core.entity;

/**
 * A peer found by a search on the server.
 */
public class PeerSearchEntity {

    private final Peer peer;

    public PeerSearchEntity(Peer peer) {
        this.peer = peer;
    }

    public Peer getPeer() {
        return peer;
    }
}
