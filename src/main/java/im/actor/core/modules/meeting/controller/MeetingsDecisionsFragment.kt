/*
 * Shows a meeting's decisions as a list with a horizontal row of status filters, and opens an edit
 * dialog when a decision is tapped. Two LiveData streams from MeetingViewModel feed it. The
 * decisions list is cached in allDecisions and re-filtered through setDataWithFilterType, while
 * guest users go straight to the adapter. Choosing a filter updates currentFilterId and reruns the
 * same filtering, so the observer and the filter callback share the cache and the filter state.
 * bindEmpty then chooses between the illustration, the empty text and the list.
 */
package im.actor.core.modules.meeting.controller

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter
import im.actor.core.modules.meeting.view.adapter.MeetingFilterAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingDecisionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class MeetingsDecisionsFragment : EntityFragment<MeetingModule, MeetingDecisionsFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, false) {

    /**
     * Full unfiltered list from the latest LiveData emission. Filtering always starts from this
     * cache, so changing the filter never needs a reload.
     */
    private var allDecisions: List<DecisionModel> = listOf()
    /**
     * Status value to keep, or null to show every decision. It is compared against
     * DecisionModel.status.
     */
    private var currentFilterId: Int? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        MeetingDecisionsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the fragment's peer once, so the click lambda and both observers use the same
        // value.
        val peer = peer
        val decisionsAdapter = DecisionsAdapter(
            peer = peer,
            dragEnabled = false,
            onItemClicked = {
                val fragment = MeetingEditDecisionFragment.create(peer, it.randomId, false)
                fragment.show(childFragmentManager, "MeetingEditDecisionFragment")
            }
        )

        binding.meetingDecisionCollectionRV.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = decisionsAdapter
        }
        binding.meetingDecisionEmptyImageIV.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                if (Brand.isOfficial()) R.drawable.official_empty_meeting
                else R.drawable.ic_logo_meeting
            )
        )

        // Scoped to this fragment, so the model lives as long as the fragment rather than the
        // activity.
        val meetingViewModel = ViewModelProvider(this)[MeetingViewModel::class.java]

        // Each emission replaces the cache and reapplies the current filter, so a selected filter
        // survives data updates.
        meetingViewModel.getAllDecisionsLive(peer).observe(viewLifecycleOwner) {
            allDecisions = it
            setDataWithFilterType(decisionsAdapter)
        }

        meetingViewModel.getGuestUsersLive(peer).observe(viewLifecycleOwner) {
            decisionsAdapter.setAllGuestUsers(it)
        }

        binding.meetingDecisionsFiltersRV.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = MeetingFilterAdapter(
                filterTypes = getFilterTypes(),
                callback = { id ->
                    if (currentFilterId == id) {
                        binding.meetingDecisionCollectionRV.smoothScrollToPosition(0)
                    } else {
                        currentFilterId = id
                        setDataWithFilterType(decisionsAdapter)
                    }
                }

            )
        }
    }

    private fun getFilterTypes(): List<MeetingFilterAdapter.FilterVM> {
        val list = mutableListOf<MeetingFilterAdapter.FilterVM>()
        // The first entry carries a null id, which setDataWithFilterType treats as no filter.
        list.add(MeetingFilterAdapter.FilterVM(getString(R.string.all_tag), null))
        list.add(MeetingFilterAdapter.FilterVM(Decision.Status.getTitle(requireContext(), Decision.Status.NOT_STARTED), Decision.Status.NOT_STARTED.value))
        list.add(MeetingFilterAdapter.FilterVM(Decision.Status.getTitle(requireContext(), Decision.Status.DONE), Decision.Status.DONE.value))
        list.add(MeetingFilterAdapter.FilterVM(Decision.Status.getTitle(requireContext(), Decision.Status.CANCELED), Decision.Status.CANCELED.value))
        return list
    }

    private fun setDataWithFilterType(adapter: DecisionsAdapter) {
        // With currentFilterId equal to DONE.value, only models whose status equals that value
        // remain. With null, the cached list is passed on unchanged.
        val items = if (currentFilterId == null) allDecisions
        else allDecisions.filter {
            it.status == currentFilterId
        }
        adapter.setItemList(items)
        // Emptiness is read from the adapter after setItemList, so it reflects the filtered list.
        bindEmpty(adapter.itemCount == 0)
    }

    private fun bindEmpty(isEmpty: Boolean) {
        // The cache, not the filtered result, decides this branch. With no decisions at all, the
        // filters are hidden and only the illustration shows.
        if (allDecisions.isEmpty()) {
            binding.meetingDecisionsFiltersRV.gone()
            binding.meetingDecisionEmptyTV.gone()
            binding.meetingDecisionEmptyImageIV.visible()
            binding.root.background = ColorDrawable(ActorStyle.getBackgroundColor(context))
        } else {
            binding.meetingDecisionsFiltersRV.visible()
            binding.meetingDecisionEmptyImageIV.gone()
            binding.root.background = ColorDrawable(ActorStyle.getBackgroundVariantColor(context))
            // Decisions exist here, so when none match the filter the empty text zooms in and the
            // list zooms out; otherwise the reverse happens.
            if (isEmpty) {
                ViewUtils.zoomInView(binding.meetingDecisionEmptyTV)
                ViewUtils.zoomOutView(binding.meetingDecisionCollectionRV)
            } else {
                ViewUtils.zoomInView(binding.meetingDecisionCollectionRV)
                ViewUtils.zoomOutView(binding.meetingDecisionEmptyTV)
            }

        }
    }
}
