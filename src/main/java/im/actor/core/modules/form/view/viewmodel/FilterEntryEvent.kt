/*
 * Filter request for one peer: optional query and sender ids, type defaulting to ALL.
 */
package im.actor.core.modules.form.view.viewmodel

import im.actor.core.entity.Peer

data class FilterEntryEvent(
    var query: String? = null,
    var filterType: FormFilterType = FormFilterType.ALL,
    var senderIds: List<Int>? = null,
    val peer: Peer
)
