/*
 * Builds a read-only printable summary of one meeting and saves its laid-out view as a PDF.
 * onCreate reads the meeting id from the hosting activity's intent. onViewCreated bolds the
 * section headers, wires the cancel and print buttons, and then calls bindViews. bindViews loads
 * the meeting, the peer's guest users, the agendas and the decisions from MeetingViewModel in one
 * coroutine, fills each section, and reveals a section's container only when it has data. Print
 * renders meetingExportPdfRootLL as it stands at the moment of the tap, so anything still loading,
 * such as the map image, is captured only if it has already arrived.
 */
package im.actor.core.modules.meeting.controller

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.util.Formatter
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentMeetingExportPdfBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.view.markdown.AndroidMarkdown
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeetingExportPDF : EntityFragment<MeetingModule, FragmentMeetingExportPdfBinding>(messenger().meetingModule, true) {

    /**
     * Stays 0L when the intent has no "PARAM_1" extra; bindViews then looks up meeting 0 and
     * closes the activity if the view model returns null.
     */
    private var meetingId: Long = 0L

    init {
        // Runs in the initializer, so the title is set before any lifecycle callback.
        setTitle(R.string.meeting_export_pdf)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // The id comes from the activity's intent rather than fragment arguments, so whichever
        // activity hosts this fragment must be started with that extra.
        meetingId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentMeetingExportPdfBinding {
        // attachToParent is false because the fragment machinery adds the returned root to the
        // container itself.
        return FragmentMeetingExportPdfBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        makeBold()

        binding.meetingExportPdfCancelBTN.setOnClickListener {
            finishActivity()
        }

        // The file name joins the getEnglishString app name, the group name and the meeting id
        // with underscores, e.g. "Chat", "Sales" and 42 give "Chat_Sales_42".
        binding.meetingExportPdfPrintBTN.setOnClickListener {
            binding.run {
                LayoutUtil.makePdf(
                    meetingExportPdfRootLL,
                    "${
                        LayoutUtil.getEnglishString(context, R.string.app_name)
                    }_${groupVM.name.get()}_${meetingId}",
                    root
                )
            }
        }

        // Runs after the listeners are set, so print is clickable before the asynchronous bind
        // finishes.
        bindViews()
    }

    private fun makeBold() {
        binding.run {
            meetingExportPdfTitleHeaderTV.typeface = Fonts.bold()
            meetingExportPdfDateHeaderTV.typeface = Fonts.bold()
            meetingExportPdfStatusHeaderTV.typeface = Fonts.bold()
            meetingExportPdfDurationHeaderTV.typeface = Fonts.bold()
            meetingExportPdfLocationHeaderSDV.typeface = Fonts.bold()
            meetingExportPdfMembersHeaderTV.typeface = Fonts.bold()
            meetingExportPdfDescriptionHeaderTV.typeface = Fonts.bold()
            meetingExportPdfAgendasHeaderRV.typeface = Fonts.bold()
            meetingExportPdfDecisionsHeaderRV.typeface = Fonts.bold()
        }
    }

    private fun bindViews() {
        // Scoped to this fragment, so the same MeetingViewModel instance survives configuration
        // changes while the fragment lives.
        val viewModel = ViewModelProvider(this)[MeetingViewModel::class.java]

        // Tied to the fragment's lifecycle, not the view's; the map callback below uses
        // viewLifecycleOwner instead.
        lifecycleScope.launch {
            val getMeetingModel = viewModel.getMeeting(peer, meetingId)
            // Without a meeting there is nothing to export, so the screen closes and the other
            // three queries are never made.
            if (getMeetingModel == null) {
                finishActivity()
                return@launch
            }

            // Guest users for the whole peer are loaded once and handed to both adapters so they
            // can resolve guest names in rows.
            val getGuestUsers = viewModel.getGuestUsers(peer)
            val getAgendas = viewModel.getAgendasByMeeting(peer, meetingId)
            val getDecisions = viewModel.getDecisionsByMeetingId(peer, meetingId)

            binding.run {
                // TITLE
                meetingExportPdfTitleTV.text = getMeetingModel.title
                // DATE
                getMeetingModel.date?.let {
                    // When date is null the text view keeps whatever the layout gives it.
                    meetingExportPdfDateTV.text =
                        messenger().formatter.formatGenericDateAndTime(it)
                }
                // STATUS
                meetingExportPdfStatusTV.run {
                    // The raw status is parsed once and then drives the text colour, the title,
                    // the icon and the background tint.
                    val status = Meeting.Status.parse(getMeetingModel.status)
                    setTextColor(
                        context.getColorCompat(Meeting.Status.getStatusTextColor(status))
                    )
                    text = Meeting.Status.getTitle(context, status)
                    val iconResId = Meeting.Status.getIconId(status)
                    // setCompoundDrawablesWithIntrinsicBounds takes absolute left and right, so
                    // this puts the icon on the end side of the text in both directions.
                    if (LayoutUtil.isRTL()) {
                        setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0)
                    }
                    // In night mode every status gets the same light-blue tint instead of its
                    // status colour.
                    ViewCompat.setBackgroundTintList(
                        this,
                        ColorStateList.valueOf(
                            context.getColorCompat(
                                if (LayoutUtil.inNightMode(context)) R.color.material_night_light_blue
                                else
                                    Meeting.Status.getStatusBackgroundColor(status)
                            )
                        )
                    )
                }
                // DURATION
                LayoutUtil.run {
                    // The value is split into it / 60 and it % 60 before formatting, e.g. 135
                    // gives 2 and 15; null or 0 leaves the duration text unset.
                    getMeetingModel.duration?.let {
                        if (it != 0) {
                            meetingExportPdfDurationTV.text =
                                formatNumber(Formatter.formatDuration(requireContext(), it / 60, it % 60))
                        }
                    }
                }
                // LOCATION
                if (getMeetingModel.location != null &&
                    ((getMeetingModel.location?.location != null) || (getMeetingModel.location?.address != null) || (getMeetingModel.location?.link != null))
                ) {
                    meetingExportPdfLocationContainerLL.visible()

                    getMeetingModel.location?.let { location ->
                        if (location.location != null) {
                            // Requests a 300x150 map image; the !! calls rely on the location !=
                            // null check just above.
                            DownloadLocationImageHelper.downloadMapImage(
                                requireContext(),
                                getMeetingModel.location?.location?.latitude!!,
                                getMeetingModel.location?.location?.longitude!!,
                                "300x150"
                            ).then {
                                // The download can finish after the fragment leaves the screen, so
                                // binding is skipped then; otherwise it is posted to the main
                                // thread in the view's lifecycle scope, which is cancelled when
                                // the view is destroyed.
                                if (!isVisible) return@then
                                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                    DownloadLocationImageHelper.bindImage(
                                        binding.meetingExportPdfLocationSDV, it,
                                        Screen.dp(300f), Screen.dp(150f),
                                        Screen.dp(16f), Screen.dp(4f), Screen.dp(16f), Screen.dp(16f)
                                    )
                                }
                            }
                            // The image view is shown at once, before the download completes, and
                            // stays empty until bindImage runs.
                            meetingExportPdfLocationSDV.visible()
                        }
                        if (!location.address.isNullOrEmpty()) {
                            meetingExportPdfLocationAddressTV.text = location.address
                            meetingExportPdfLocationAddressTV.visible()
                        }
                        if (!location.link.isNullOrEmpty()) {
                            meetingExportPdfLocationLinkTV.apply {
                                text =
                                    AndroidMarkdown.processOnlyLinks(context, location.link)
                                visible()
                            }
                        }
                    }
                } else {
                    meetingExportPdfLocationContainerLL.gone()
                }
                // MEMBERS
                if (getMeetingModel.memberUserIds.isNotEmpty() || !getMeetingModel.guestUserIds.isNullOrEmpty()) {
                    // Member ids are resolved through the user store; unknown ids and users
                    // without a complete name are skipped, so the list can be shorter than
                    // memberUserIds.
                    val listMemberUserNames = mutableListOf<String>()
                    getMeetingModel.memberUserIds.let {
                        for (id in it) {
                            ActorSDKMessenger.users().getOrNull(id.toLong())?.run {
                                this.completeName?.get()?.let {
                                    listMemberUserNames.add(it)
                                }
                            }
                        }
                    }
                    val getGuestUsersByNames = viewModel.getGuestUsersByIds(peer, getMeetingModel.guestUserIds)
                    val listGuestUserNames = getGuestUsersByNames.map { guest -> guest.name }
                    // Members come first and guests after, joined with the locale's separator into
                    // one line.
                    val fullList = ArrayList(listMemberUserNames)
                    fullList.addAll(listGuestUserNames)
                    meetingExportPdfMembersTV.text =
                        fullList.joinToString(LayoutUtil.getLocalizedSeparator())
                    // This and the other sections below are only ever made visible here, never
                    // hidden, so when they are empty their visibility is whatever the layout
                    // declares.
                    meetingExportPdfMembersContainerLL.visible()
                }
                // DESCRIPTION
                if (!getMeetingModel.description.isNullOrBlank()) {
                    meetingExportPdfDescriptionTV.text = getMeetingModel.description
                    meetingExportPdfDescriptionContainerLL.visible()
                }
                // AGENDAS
                if (getAgendas.isNotEmpty()) {
                    meetingExportPdfAgendasRV.run {
                        layoutManager = LinearLayoutManager(context)
                        // The click lambda is empty, so agenda rows do nothing when tapped in the
                        // export view.
                        adapter = AgendasAdapter(peer, false) { /*onClick*/ }.apply {
                            setItemList(getAgendas)
                            setAllGuestUsers(getGuestUsers)
                        }
                    }
                    meetingExportPdfAgendasContainerLL.visible()
                }
                // DECISIONS
                if (getDecisions.isNotEmpty()) {
                    meetingExportPdfDecisionsRV.run {
                        layoutManager = LinearLayoutManager(context)
                        // Decisions are set up the same way as agendas, with an empty click
                        // handler and the shared guest list.
                        adapter = DecisionsAdapter(peer, false) { /*onClick*/ }.apply {
                            setItemList(getDecisions)
                            setAllGuestUsers(getGuestUsers)
                        }
                    }
                    meetingExportPdfDecisionContainerLL.visible()
                }
            }
        }
    }
}
