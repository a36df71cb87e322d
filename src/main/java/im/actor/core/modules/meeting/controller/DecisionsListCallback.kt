/*
 * Pushes each new decision list into the adapter, then shows the fragment's decision list view
 * only when that list has entries.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class DecisionsListCallback(
    private val decisionsAdapter: DecisionsAdapter,
    private val fragment: MeetingReadOnlyFragment
) : (List<DecisionModel>) -> Unit {
    override fun invoke(decisionsList: List<DecisionModel>) {
        decisionsAdapter.setItemList(decisionsList)
        val decisionsRecyclerView =
            fragment.binding.meetingReadOnlyDecisionsDLV

        // Visibility is recomputed on every call, so a later non-empty list brings back a view
        // that an earlier empty list hid.
        if (decisionsList.isEmpty()) {
            decisionsRecyclerView.gone()
        } else {
            decisionsRecyclerView.visible()
        }

    }
}
