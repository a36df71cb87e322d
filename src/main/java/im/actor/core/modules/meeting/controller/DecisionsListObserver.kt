/*
 * Feeds each emitted decision list to the decisions adapter, then toggles the editor's decisions
 * view: hidden when the list is empty, shown otherwise.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter
import im.actor.sdk.databinding.MeetingEditFragmentBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class DecisionsListObserver(
    private val decisionsAdapter: DecisionsAdapter,
    private val fragment: MeetingEditFragment
) : (List<DecisionModel>) -> Unit {
    override fun invoke(list: List<DecisionModel>) {
        decisionsAdapter.setItemList(list)
        // Throws ClassCastException unless the fragment's binding is a MeetingEditFragmentBinding.
        val binding = fragment.binding as MeetingEditFragmentBinding
        if (list.isEmpty()) {
            binding.meetingEditDecisionsDLV.gone()
        } else {
            binding.meetingEditDecisionsDLV.visible()
        }
    }
}
