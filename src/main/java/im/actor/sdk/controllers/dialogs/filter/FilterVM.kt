/*
 * Holds one dialog filter (id, sort key, title, type and an optional array of peer ids) and
 * supplies the fixed ids, sort keys and group types used for the built-in filter types. The two
 * secondary constructors build a built-in filter from its type alone. Both take their id from the
 * companion's id table, so both throw for CUSTOM, which has no fixed id. Equality and hashing are
 * written by hand so that two filters with equal peer id contents match even when they hold
 * different array instances.
 */
package im.actor.sdk.controllers.dialogs.filter

import im.actor.core.entity.GroupType
import im.actor.core.modules.common.ExtModel
import im.actor.core.util.JavaUtil

import java.util.Arrays

/**
 * The data class's generated equals and hashCode would compare peerIds by array reference, so both
 * are overridden below.
 */
data class FilterVM(val id: Long, var sortKey: Long, var title: String, val type: FilterType, var peerIds: Array<Long>? = null) : ExtModel {

    /**
     * Gets its sort key from JavaUtil.getSortKey(0L) rather than the per-type table; only the
     * order of the two parameters tells it apart from the next constructor.
     */
    constructor(defaultFilterType: FilterType, title: String) : this(getDefaultFiltersId(defaultFilterType), JavaUtil.getSortKey(0L), title, defaultFilterType, null)
    /**
     * Takes both id and sort key from the tables, e.g. UNREAD gives id 2 and sort key 2000.
     */
    constructor(title: String, defaultFilterType: FilterType) : this(getDefaultFiltersId(defaultFilterType), getDefaultFiltersSortKey(defaultFilterType), title, defaultFilterType, null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilterVM

        if (id != other.id) return false
        if (sortKey != other.sortKey) return false
        if (title != other.title) return false
        if (type != other.type) return false
        // peer ids are compared by content
        if (peerIds != null) {
            if (other.peerIds == null) return false
            if (!Arrays.equals(peerIds, other.peerIds)) return false
        } else if (other.peerIds != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + sortKey.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        // Arrays.hashCode hashes by content, in step with the Arrays.equals check in equals; a
        // null peerIds adds 0.
        result = 31 * result + (peerIds?.let { Arrays.hashCode(it) } ?: 0)
        return result
    }

    companion object {
        /**
         * Yields the id of every enum value except CUSTOM, in enum declaration order, so it never
         * reaches the throwing branch of getDefaultFiltersId.
         */
        fun getDefaultFilterIds(): List<Long> = FilterType.values()
            .filterNot { it == FilterType.CUSTOM } // remove custom
            .map { getDefaultFiltersId(it) }

        /**
         * Each built-in type has its own id from 1 to 17; CUSTOM throws, so callers must rule it
         * out first.
         */
        fun getDefaultFiltersId(type: FilterType) = when (type) {
            FilterType.ALL -> 1L
            FilterType.MEETING_BOX -> 8L
            FilterType.GROUP -> 5L
            FilterType.UNREAD -> 2L
            FilterType.NETWORK -> 3L
            FilterType.CHAT -> 4L
            FilterType.CHANNEL -> 6L
            FilterType.PROJECT -> 7L
            FilterType.WORKGROUP -> 9L
            FilterType.LEDGER -> 10L
            FilterType.EDUCATION_CHANNEL -> 11L
            FilterType.TEST_CHANNEL -> 12L
            FilterType.SURVEY_CHANNEL -> 13L
            FilterType.FORM -> 14L
            FilterType.SHOP -> 15L
            FilterType.FORUM -> 16L
            FilterType.WEB_CHANNEL -> 17L
            FilterType.CUSTOM -> throw RuntimeException("this method is specialized for default filters.")
        }

        /**
         * Each sort key is the type's id times 1000, e.g. LEDGER has id 10 and sort key 10000, so
         * default filters sort in id order with gaps of 1000 between them.
         */
        fun getDefaultFiltersSortKey(type: FilterType) = when (type) {
            FilterType.ALL -> 1000L
            FilterType.MEETING_BOX -> 8000L
            FilterType.GROUP -> 5000L
            FilterType.UNREAD -> 2000L
            FilterType.NETWORK -> 3000L
            FilterType.CHAT -> 4000L
            FilterType.CHANNEL -> 6000L
            FilterType.PROJECT -> 7000L
            FilterType.WORKGROUP -> 9000L
            FilterType.LEDGER -> 10000L
            FilterType.EDUCATION_CHANNEL -> 11000L
            FilterType.TEST_CHANNEL -> 12000L
            FilterType.SURVEY_CHANNEL -> 13000L
            FilterType.FORM -> 14000L
            FilterType.SHOP -> 15000L
            FilterType.FORUM -> 16000L
            FilterType.WEB_CHANNEL -> 17000L
            FilterType.CUSTOM -> throw RuntimeException("this method is specialized for default filters.")
        }

        /**
         * ALL, UNREAD, NETWORK, CHAT and CUSTOM have no matching group type and fall through to
         * GroupType.OTHER.
         */
        fun getGroupTypeFromFilterType(types: FilterType) = when (types) {
            FilterType.GROUP -> GroupType.GROUP
            FilterType.CHANNEL -> GroupType.CHANNEL
            FilterType.PROJECT -> GroupType.PROJECT
            FilterType.MEETING_BOX -> GroupType.MEETING
            FilterType.WORKGROUP -> GroupType.WORKGROUP
            FilterType.LEDGER -> GroupType.FINANCE
            FilterType.EDUCATION_CHANNEL -> GroupType.EDUCATION
            FilterType.TEST_CHANNEL -> GroupType.EXAM
            FilterType.SURVEY_CHANNEL -> GroupType.SURVEY
            FilterType.FORM -> GroupType.FORM
            FilterType.SHOP -> GroupType.SHOP
            FilterType.FORUM -> GroupType.FORUM
            FilterType.WEB_CHANNEL -> GroupType.WEBCHANNEL
            else -> GroupType.OTHER
        }
    }
}
