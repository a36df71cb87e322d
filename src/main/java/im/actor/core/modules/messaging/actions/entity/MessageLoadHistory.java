/*
 * Load-progress record for a message list, holding the peer, the filters it was started with
 * (archive-only, parent ids, data types, excluded data types, children, random ids), the load mode
 * and an optional gap sort key. Identity and hashing use the peer and the filters, not the paging
 * counters or ids. isTheSame checks whether a LoadFilterModel asks for the same filtered load.
 * getAdjustedLastLoadedFlag picks the starting position from the stored position, the gap key or
 * the direction.
 */
package im.actor.core.modules.messaging.actions.entity;

import im.actor.core.api.ApiListLoadMode;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.runtime.collections.ListUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class MessageLoadHistory extends LoadHistory {
    /**
     * Not final and not part of equals or hashCode, so setId can change it safely while the object
     * is a hash key.
     */
    private Long id;
    private final Long conductorId;
    private final long peerUniqueId;
    private final boolean justArchive;
    private final List<Long> parentIds;
    private final List<String> dataTypes;
    private final List<String> notDataTypes;
    private final boolean loadChildren;
    private final List<Long> randomIds;

    /**
     * loadMode and gapSortKey can be changed by setters and both feed hashCode. Change them only
     * while the instance is not a key in a hash-based collection, or later lookups will miss it.
     */
    private ApiListLoadMode loadMode;
    private Long gapSortKey;

    public MessageLoadHistory(Long id, Long conductorId, long peerUniqueId, Integer messageCount, Integer loadedCount, LoadFilterModel loadFilterModel, Long lastLoadedMessageDate, boolean isLoadCompleted) {
        // Unpacks every filter field from loadFilterModel, which therefore must not be null.
        // lastLoadedMessageDate becomes the base lastLoadedFlag.
        this(id, conductorId, peerUniqueId, messageCount, loadedCount, loadFilterModel.isJustArchive(), loadFilterModel.getParentIds(),
                loadFilterModel.getDataTypes(), loadFilterModel.getNotDataTypes(), loadFilterModel.isLoadChildren(), loadFilterModel.getRandomIds(),
                loadFilterModel.getLoadMode(), lastLoadedMessageDate, loadFilterModel.getGapSortKey(), isLoadCompleted);
    }

    public MessageLoadHistory(Long id, Long conductorId, long peerUniqueId, Integer messageCount, Integer loadedCount, boolean justArchive,
                              List<Long> parentIds, List<String> dataTypes, List<String> notDataTypes, boolean loadChildren, List<Long> randomIds,
                              ApiListLoadMode loadMode, Long lastLoadedMessageDate, Long gapSortKey, boolean isLoadCompleted) {
        super(lastLoadedMessageDate, messageCount, loadedCount, isLoadCompleted);

        this.id = id;
        this.conductorId = conductorId;
        this.peerUniqueId = peerUniqueId;
        this.justArchive = justArchive;
        this.parentIds = parentIds;
        this.dataTypes = dataTypes;
        this.notDataTypes = notDataTypes;
        this.loadChildren = loadChildren;
        this.randomIds = randomIds;

        this.loadMode = loadMode;
        this.gapSortKey = gapSortKey;
    }

    @Override
    public long getAdjustedLastLoadedFlag() {
        // The order of choice is: stored position, then gap key, then direction. For example, with
        // no position, no gap key and BACKWARD, this returns Long.MAX_VALUE, so paging starts
        // above every key. FORWARD gives Long.MIN_VALUE.
        if (getLastLoadedFlag() != null) {
            return getLastLoadedFlag();
        } else if (getGapSortKey() != null) {
            return getGapSortKey();
        } else if (getLoadMode() == ApiListLoadMode.BACKWARD) {
            return Long.MAX_VALUE;
        } else if (getLoadMode() == ApiListLoadMode.FORWARD) {
            return Long.MIN_VALUE;
        } else {
            // Reached only when the flag is null and the mode is neither BACKWARD nor FORWARD, so
            // the base method throws.
            return super.getAdjustedLastLoadedFlag();
        }
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Equals * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageLoadHistory that = (MessageLoadHistory) o;
        // id, conductorId, counts, tries and the position flag are not compared. The four lists
        // are compared with ListUtils.equalIgnoreOrder.
        if (peerUniqueId != that.peerUniqueId) return false;
        if (!Objects.equals(gapSortKey, that.gapSortKey)) return false;
        if (justArchive != that.justArchive) return false;
        if (loadChildren != that.loadChildren) return false;
        if (!loadMode.equals(that.loadMode)) return false;
        if (!ListUtils.equalIgnoreOrder(that.getParentIds(), parentIds)) return false;
        if (!ListUtils.equalIgnoreOrder(that.getDataTypes(), dataTypes)) return false;
        if (!ListUtils.equalIgnoreOrder(that.getNotDataTypes(), notDataTypes)) return false;
        return ListUtils.equalIgnoreOrder(that.getRandomIds(), randomIds);
    }

    @Override
    public int hashCode() {
        // The lists are hashed through unorderedHash, so list order does not change the hash.
        return Objects.hash(peerUniqueId, gapSortKey, justArchive, loadChildren, unorderedHash(parentIds), unorderedHash(dataTypes),
                unorderedHash(notDataTypes), unorderedHash(randomIds), loadMode);
    }

    private static int unorderedHash(List<?> list) {
        // A HashSet drops order and duplicates. [1,2], [2,1] and [1,1,2] give the same hash. An
        // empty list gives 0, the same as null.
        return list == null ? 0 : new HashSet<>(list).hashCode();
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Filters * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public boolean isPartialLoading() {
        // Any non-empty filter list or justArchive makes the load partial. loadChildren, loadMode
        // and gapSortKey do not.
        return (parentIds != null && !parentIds.isEmpty()) || isPartialLoadingIgnoreParentIds();
    }

    public boolean isPartialLoadingIgnoreParentIds() {
        return justArchive
                || (dataTypes != null && !dataTypes.isEmpty())
                || (notDataTypes != null && !notDataTypes.isEmpty())
                || (randomIds != null && !randomIds.isEmpty());
    }

    public boolean isTheSame(LoadFilterModel loadFilterModel) {
        if (loadFilterModel == null) {
            // A null model matches only when no filter is set. Empty lists do not count here, only
            // null lists do. gapSortKey and loadMode are not checked in this case.
            return !this.justArchive
                    && (this.parentIds == null & this.dataTypes == null)
                    && this.notDataTypes == null
                    && !this.loadChildren
                    && this.randomIds == null;
        }
        if (!Objects.equals(loadFilterModel.getGapSortKey(), this.gapSortKey)) return false;
        if (loadFilterModel.isJustArchive() != this.justArchive) return false;
        // getLoadMode is called on the model's value, so the model must carry a non-null load
        // mode. The peer and conductorId are not part of this comparison.
        if (!loadFilterModel.getLoadMode().equals(this.loadMode)) return false;
        if (!ListUtils.equalIgnoreOrder(loadFilterModel.getParentIds(), this.parentIds)) return false;
        if (!ListUtils.equalIgnoreOrder(loadFilterModel.getDataTypes(), this.dataTypes)) return false;
        if (!ListUtils.equalIgnoreOrder(loadFilterModel.getNotDataTypes(), this.notDataTypes)) return false;
        if (loadFilterModel.isLoadChildren() != loadChildren) return false;
        return ListUtils.equalIgnoreOrder(loadFilterModel.getRandomIds(), this.randomIds);
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Getters * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public Long getConductorId() {
        return conductorId;
    }

    public List<String> getDataTypes() {
        return dataTypes;
    }

    public Long getGapSortKey() {
        return gapSortKey;
    }

    public Long getId() {
        return id;
    }

    public boolean getJustArchive() {
        return justArchive;
    }

    public boolean getLoadChildren() {
        return loadChildren;
    }

    public ApiListLoadMode getLoadMode() {
        return loadMode;
    }

    public List<String> getNotDataTypes() {
        return notDataTypes;
    }

    public List<Long> getParentIds() {
        return parentIds;
    }

    public long getPeerUniqueId() {
        return peerUniqueId;
    }

    public List<Long> getRandomIds() {
        return randomIds;
    }

    // * * * * * * * * * * * * * * * * * * * *
    // * * * * * * * Setters * * * * * * * * * *
    // * * * * * * * * * * * * * * * * * * * *

    public void setGapSortKey(Long gapSortKey) {
        this.gapSortKey = gapSortKey;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLoadMode(ApiListLoadMode loadMode) {
        this.loadMode = loadMode;
    }
}
