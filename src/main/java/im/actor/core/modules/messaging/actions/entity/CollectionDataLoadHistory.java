/*
 * Load-progress record for one peer and an int type. It inherits the paging counters from
 * LoadHistory and uses only those two values for identity.
 */
package im.actor.core.modules.messaging.actions.entity;

import java.util.Objects;

public class CollectionDataLoadHistory extends LoadHistory {

    private final long peerUniqueId;
    private final int type;

    public CollectionDataLoadHistory(long peerUniqueId, int type) {
        super();
        this.peerUniqueId = peerUniqueId;
        this.type = type;
    }

    /**
     * Unlike the base class, which throws when no flag is set, this returns 0. A fresh history
     * therefore starts paging from 0.
     */
    @Override
    public long getAdjustedLastLoadedFlag() {
        if (getLastLoadedFlag() != null) {
            return getLastLoadedFlag();
        } else {
            return 0;
        }
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Equals * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    @Override
    public boolean equals(Object o) {
        // Only peerUniqueId and type count. Two histories with different tries, flags or counts
        // are still equal, so either can stand for the other as a map key.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionDataLoadHistory that = (CollectionDataLoadHistory) o;
        if (peerUniqueId != that.peerUniqueId) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(peerUniqueId, type);
    }


    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Getters * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public long getPeerUniqueId() {
        return peerUniqueId;
    }

    public int getType() {
        return type;
    }
}
