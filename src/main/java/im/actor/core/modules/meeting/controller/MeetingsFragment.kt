/*
 * Shows the peer's meetings as a list, with a horizontal row of status filters above it.
 * onViewCreated feeds three LiveData sources into one MeetingsAdapter. The meeting list is cached
 * in allMeetings and filtered by setDataWithFilterType, while tags and guest users go straight to
 * the adapter. Choosing a filter stores its id in currentFilterId and filters the cached list
 * again, then bindEmpty picks between the empty illustration, the no-match text and the list. The
 * add button's visibility follows groupVM.isCanEditAdmins and is bound on every resume.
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
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.util.MeetingIntents
import im.actor.core.modules.meeting.view.adapter.MeetingFilterAdapter
import im.actor.core.modules.meeting.view.adapter.MeetingsAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.core.utils.bindExtendedFab
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class MeetingsFragment : EntityFragment<MeetingModule, MeetingsFragmentBinding>(ActorSDKMessenger.messenger().meetingModule, false) {
    /**
     * Last full list from the meetings LiveData, kept so that changing the filter can filter again
     * without a new query.
     */
    private var allMeetings: List<MeetingModel> = listOf()
    /**
     * Status value of the selected filter; null stands for the "all" entry, which getFilterTypes
     * builds with a null id.
     */
    private var currentFilterId: Int? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MeetingsFragmentBinding {
        return MeetingsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this).get(MeetingViewModel::class.java)

        // Tapping a row opens the detail screen for that meeting's randomId.
        val adapter = MeetingsAdapter {
            startActivity(MeetingIntents.openMeetingDetail(requireActivity(), it.randomId))
        }
        binding.meetingItems.layoutManager = LinearLayoutManager(binding.meetingItems.context)
        binding.meetingItems.adapter = adapter

        binding.meetingItems.bindExtendedFab(binding.meetingAdd)

        binding.meetingEmptyImageIV.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                if (Brand.isOfficial()) R.drawable.official_empty_meeting else R.drawable.ic_logo_meeting,
            ),
        )

        // Each emission replaces the cache and applies the current filter again, so new or changed
        // meetings arrive already filtered.
        viewModel.getAllMeeting(peer).observe(viewLifecycleOwner) {
            allMeetings = it
            setDataWithFilterType(adapter)
        }

        viewModel.getAllTagsLive(peer).observe(viewLifecycleOwner) {
            adapter.setAllTags(it)
        }

        viewModel.getGuestUsersLive(peer).observe(viewLifecycleOwner) {
            adapter.setAllGuestUsers(it)
        }

        binding.meetingAdd.setOnClickListener {
            startActivity(MeetingIntents.newMeeting(requireActivity()))
        }

        // filters
        binding.meetingFiltersRV.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        // Tapping the filter that is already active only scrolls the list back to the top; any
        // other filter updates currentFilterId and filters again.
        binding.meetingFiltersRV.adapter = MeetingFilterAdapter(getFilterTypes()) {
            if (currentFilterId == it) {
                binding.meetingItems.smoothScrollToPosition(0)
            } else {
                currentFilterId = it
                setDataWithFilterType(adapter)
            }
        }
    }

    /**
     * Chip order is list order: "all" with a null id first, then not started, holding, held and
     * canceled, each carrying its status value as id.
     */
    private fun getFilterTypes(): List<MeetingFilterAdapter.FilterVM> {
        val list = ArrayList<MeetingFilterAdapter.FilterVM>()

        val allTag = getString(R.string.all_tag)
        list.add(MeetingFilterAdapter.FilterVM(allTag, null))

        list.add(
            MeetingFilterAdapter.FilterVM(
            Meeting.Status.getTitle(requireContext(), Meeting.Status.NOT_STARTED),
                Meeting.Status.NOT_STARTED.value
        ))
        list.add(
            MeetingFilterAdapter.FilterVM(
                Meeting.Status.getTitle(requireContext(), Meeting.Status.HOLDING),
                Meeting.Status.HOLDING.value
        ))
        list.add(
            MeetingFilterAdapter.FilterVM(
                Meeting.Status.getTitle(requireContext(), Meeting.Status.HELD),
                Meeting.Status.HELD.value
        ))
        list.add(
            MeetingFilterAdapter.FilterVM(
                Meeting.Status.getTitle(requireContext(), Meeting.Status.CANCELED),
                Meeting.Status.CANCELED.value
        ))

        return list
    }

    /**
     * A null filter passes allMeetings through unchanged; otherwise only meetings whose status
     * equals the id are kept, e.g. HOLDING.value keeps just holding meetings. Emptiness is read
     * from adapter.itemCount after setItems, so it reflects the filtered list.
     */
    private fun setDataWithFilterType(adapter: MeetingsAdapter) {
        val filteredData = currentFilterId?.let {
            allMeetings.filter { meet -> meet.status == it }
        } ?: allMeetings
        adapter.setItems(filteredData)
        bindEmpty(adapter.itemCount == 0)
    }

    /**
     * With no meetings at all, the filter row is hidden and the empty image is shown on the plain
     * background. When meetings exist but none match, the list is swapped for the empty text on
     * the variant background. Example: three HELD meetings and the CANCELED filter give isEmpty
     * true, so the filter row stays visible, the text zooms in and the list zooms out.
     */
    private fun bindEmpty(isEmpty: Boolean) {
        if (allMeetings.isEmpty()) {
            binding.meetingFiltersRV.gone()
            binding.meetingEmptyTV.gone()
            binding.meetingEmptyImageIV.visible()
            binding.root.background = ColorDrawable(ActorStyle.getBackgroundColor(context))
        } else {
            binding.meetingFiltersRV.visible()
            binding.meetingEmptyImageIV.gone()
            binding.root.background = ColorDrawable(ActorStyle.getBackgroundVariantColor(context))
            if (isEmpty) {
                ViewUtils.zoomInView(binding.meetingEmptyTV)
                ViewUtils.zoomOutView(binding.meetingItems)
            } else {
                ViewUtils.zoomInView(binding.meetingItems)
                ViewUtils.zoomOutView(binding.meetingEmptyTV)
            }
        }
    }

    /**
     * Bound again on each resume: the add button is shown only while isCanEditAdmins is true.
     */
    override fun onResume() {
        super.onResume()
        bind(groupVM.isCanEditAdmins) { value ->
            if (value) {
                binding.meetingAdd.visible()
            } else {
                binding.meetingAdd.gone()
            }
        }
    }
}
