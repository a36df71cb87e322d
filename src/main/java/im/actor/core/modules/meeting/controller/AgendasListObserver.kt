/*
 * Feeds each emitted agenda list to the agendas adapter, then toggles the editor's agendas view:
 * hidden when the list is empty, shown otherwise.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.AgendaModel
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter
import im.actor.sdk.databinding.MeetingEditFragmentBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class AgendasListObserver(
    private val agendasAdapter : AgendasAdapter,
    private val fragment : MeetingEditFragment
) : (List<AgendaModel>) -> Unit {
    override fun invoke(list: List<AgendaModel>) {
        agendasAdapter.setItemList(list)
        // Throws ClassCastException unless the fragment's binding is a MeetingEditFragmentBinding.
        val binding = fragment.binding as MeetingEditFragmentBinding
        if (list.isEmpty()) {
            binding.meetingEditAgendasDLV.gone()
        } else {
            binding.meetingEditAgendasDLV.visible()
        }
    }
}
