/*
 * Immutable value holding the filter options for one history load: load mode, gap sort key,
 * archive flag, parent ids, included and excluded data types, a child-loading flag and random ids.
 * The constructors set every field and the getters only read them back.
 */
package im.actor.core.modules.messaging.history.entity;

import im.actor.core.api.ApiListLoadMode;

import java.util.List;

public class LoadFilterModel {

    private final List<String> dataTypes;
    /**
     * Boxed Long, so it can be null; neither constructor checks it.
     */
    private final Long gapSortKey;
    private final ApiListLoadMode loadMode;
    private final List<String> notDataTypes;

    private final List<Long> parentIds;
    private final boolean justArchive;

    private final boolean loadChildren;

    private final List<Long> randomIds;

    /**
     * Shorthand constructor that fixes the load mode to ApiListLoadMode.FORWARD and passes every
     * other argument unchanged to the full constructor.
     */
    public LoadFilterModel(Long gapSortKey, boolean justArchive,
                           List<Long> parentIds, List<String> dataTypes,
                           List<String> notDataTypes, boolean loadChildren,
                           List<Long> randomIds) {
        this(ApiListLoadMode.FORWARD, gapSortKey, justArchive,
                parentIds, dataTypes, notDataTypes, loadChildren, randomIds);
    }

    public LoadFilterModel(ApiListLoadMode loadMode, Long gapSortKey, boolean justArchive,
                           List<Long> parentIds, List<String> dataTypes,
                           List<String> notDataTypes, boolean loadChildren,
                           List<Long> randomIds) {
        // The lists are kept as the references the caller passed, with no copy or null check, so
        // later changes to them show through the getters.
        this.loadMode = loadMode;
        this.gapSortKey = gapSortKey;
        this.justArchive = justArchive;
        this.parentIds = parentIds;
        this.dataTypes = dataTypes;
        this.notDataTypes = notDataTypes;
        this.loadChildren = loadChildren;
        this.randomIds = randomIds;
    }

    public List<String> getDataTypes() {
        return dataTypes;
    }

    public Long getGapSortKey() {
        return gapSortKey;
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

    public List<Long> getRandomIds() {
        return randomIds;
    }

    public boolean isJustArchive() {
        return justArchive;
    }

    public boolean isLoadChildren() {
        return loadChildren;
    }
}
