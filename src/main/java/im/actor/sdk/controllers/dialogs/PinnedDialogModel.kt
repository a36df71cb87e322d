/*
 * Pinned dialog entry whose identity is its peer and parent filter only: equals and hashCode
 * ignore sortKey, so changing sortKey keeps an entry equal and in the same hash bucket.
 */
package im.actor.sdk.controllers.dialogs

import im.actor.core.modules.common.ExtModel

class PinnedDialogModel(val peerUniqueId: Long, var sortKey: Long, val parentFilterId: Long): ExtModel {
    override fun equals(other: Any?): Boolean {
        if (other !is PinnedDialogModel) return false
        if (other !== this) {
            if (other.peerUniqueId != peerUniqueId || other.parentFilterId != parentFilterId) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int =peerUniqueId.hashCode() * 31 + parentFilterId.hashCode()
}
