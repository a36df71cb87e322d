/*
 * Pushes each new agenda list into the adapter, then shows the fragment's agenda list view only
 * when that list has entries.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.AgendaModel
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class AgendasListCallback(
    private val agendasAdapter: AgendasAdapter,
    private val fragment: MeetingReadOnlyFragment
) : (List<AgendaModel>) -> Unit {
    override fun invoke(agendasList: List<AgendaModel>) {
        agendasAdapter.setItemList(agendasList)
        val agendasRecyclerView = fragment.binding.meetingReadOnlyAgendasDLV

        // Visibility is recomputed on every call, so a later non-empty list brings back a view
        // hidden by an empty one.
        if (agendasList.isEmpty()) {
            agendasRecyclerView.gone()
        } else {
            agendasRecyclerView.visible()
        }

    }
}
