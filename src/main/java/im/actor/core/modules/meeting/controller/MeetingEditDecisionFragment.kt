/*
 * Shows a bottom sheet for creating, viewing or editing one meeting decision in a group, and saves
 * the result through the messenger's meeting module. The factory methods pack flags and ids into
 * the arguments bundle, and onCreate reads them back. onViewCreated then either builds a blank
 * DecisionModel or loads the stored one before calling bindModel, which fills every section from
 * that single model. The date, member and status pickers run as child fragments and report back
 * through the implemented callbacks; each callback updates the model and re-binds only its own
 * section. next() checks the agenda, the pending flags and the title before it adds or updates the
 * decision.
 */
package im.actor.core.modules.meeting.controller

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.view.adapter.MeetingSelectableUsersAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingEditDecisionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.view.OvalValueView
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class MeetingEditDecisionFragment : FullBottomSheetFragment<MeetingEditDecisionsFragmentBinding>(),
    OnDatePickerJobDone, OnMeetingMemberPicked, OnStatusPicked {
    /**
     * Both flags are read from arguments in onCreate. isNew selects whether the model is built
     * blank or loaded by id, and isEditMode controls whether fields are enabled and whether empty
     * sections stay visible.
     */
    private var isNew = true
    private var isEditMode = true
    private lateinit var peer: Peer
    /**
     * Assigned only inside the coroutine in onViewCreated, so any bind or save method that runs
     * before that assignment would hit an uninitialized lateinit.
     */
    lateinit var model: DecisionModel

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // A missing key reads as false, so a bundle not built by the factories opens as a
        // read-only view of an existing decision.
        isNew = requireArguments().getBoolean("isNew")
        isEditMode = requireArguments().getBoolean("isEditMode")
        // The peer is always rebuilt as a group peer from the stored int id, whatever kind of peer
        // was passed to create.
        peer = Peer.group(requireArguments().getInt("peerId"))
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingEditDecisionsFragmentBinding {
        return MeetingEditDecisionsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The done, delete, date and status handlers are attached only in edit mode. In view mode
        // those controls are also disabled below, so they cannot start pickers.
        if (isEditMode) {
            binding.editDecisionDoneIV.apply {
                setOnClickListener { next() }
                visible()
            }
            // Delete is offered only for decisions that already exist; a new one has nothing
            // stored to delete.
            if (isNew.not()) {
                binding.editDecisionDeleteIV.apply {
                    setOnClickListener { delete() }
                    visible()
                }
            }
            binding.editDecisionHeaderTV.gravity = Gravity.START
            binding.editDecisionDateEmptyTV.setOnClickListener {
                pickDate()
            }
            binding.editDecisionStatusBT.setOnClickListener {
                pickStatus()
            }

            // Sets the spinner fully opaque only in edit mode; in view mode it keeps whatever
            // alpha it already had.
            binding.editDecisionAgendaSelectorSP.alpha = 1f
        }
        binding.editDecisionTitleET.isEnabled = isEditMode
        binding.editDecisionDescriptionET.isEnabled = isEditMode
        binding.editDecisionAgendaSelectorSP.isEnabled = isEditMode
        binding.editDecisionDateEmptyTV.isEnabled = isEditMode
        binding.editDecisionEmptyMembersTV.isEnabled = isEditMode
        binding.editDecisionStatusBT.isEnabled = isEditMode
        binding.editDecisionDateHolderOV.isEnabled = isEditMode
        binding.editDecisionDateHolderOV.setTimeEnable(true)

        binding.editDecisionHeaderTV.typeface = Fonts.bold()
        binding.editDecisionTitleET.typeface = Fonts.bold()
        binding.editDecisionDescriptionET.typeface = Fonts.bold()
        binding.editDecisionAgendaSelectorTitleTV.typeface = Fonts.bold()
        binding.editDecisionDateEmptyTV.typeface = Fonts.bold()
        binding.editDecisionEmptyMembersTV.typeface = Fonts.bold()
        binding.editDecisionStatusBT.typeface = Fonts.bold()

        // The model is prepared on the main dispatcher tied to the view lifecycle, so the bindings
        // it triggers run only while the view exists.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (isNew) {
                val meetingId = requireArguments().getLong("meetingId")
                // A new decision starts with a fresh random id, an empty title, no date, no
                // members, NOT_STARTED status and no agenda (agendaId reads as 0 later). It is
                // never loaded from storage.
                model = DecisionModel(
                    peer.peerId.toLong(),
                    RandomUtils.nextRid(),
                    meetingId,
                    0L,
                    "",
                    null,
                    Decision.Status.NOT_STARTED.value!!,
                    null,
                    listOf(),
                    listOf(),
                    JavaUtil.getSortKey(null),
                    true
                )
                bindModel()
            } else {
                val id = requireArguments().getLong("decisionId")
                val vm = ViewModelProvider(this@MeetingEditDecisionFragment).get(
                    MeetingViewModel::class.java
                )
                val decision = vm.getDecision(peer, id)
                // If the stored decision cannot be found, the sheet closes at once and nothing is
                // bound.
                if (decision != null) {
                    model = decision
                } else {
                    dismiss()
                    return@launch
                }
                bindModel()
            }
        }
    }

    /**
     * The order matters only in that every bind reads the already-assigned model. The agenda and
     * member binds start their own coroutines, so they may finish after the status is drawn.
     */
    private fun bindModel() {
        bindTitle()
        bindDescription()
        bindAgendaSelector()
        bindDate()
        bindMember()
        bindStatus()
    }

    private fun bindTitle() {
        binding.editDecisionTitleET.setTextColor(ActorStyle.getTextPrimaryColor(binding.editDecisionTitleET.context))
        binding.editDecisionTitleET.setText(model.title)
    }

    private fun bindDescription() {
        binding.editDecisionDescriptionET.setTextColor(ActorStyle.getTextPrimaryColor(binding.editDecisionDescriptionET.context))
        binding.editDecisionDescriptionET.setText(model.description)

        // In view mode an empty description hides the field and its divider. In edit mode they
        // stay visible so text can be entered.
        if (model.description.isNullOrEmpty() && isEditMode.not()) {
            binding.editDecisionDescriptionET.gone()
            binding.editDecisionDescriptionDV.gone()
        } else {
            binding.editDecisionDescriptionET.visible()
            binding.editDecisionDescriptionDV.visible()
        }
    }

    private fun bindAgendaSelector() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val vm = ViewModelProvider(this@MeetingEditDecisionFragment).get(
                MeetingViewModel::class.java
            )
            val meetingList = vm.getAgendasByMeeting(peer, model.meetingId)
            // First entry is the "choose" placeholder, agendas follow from position 1
            val selectorList = arrayListOf<String?>(getString(R.string.choose)).apply {
                addAll(meetingList.map { it.title })
            }
            binding.editDecisionAgendaSelectorSP.apply {
                adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_item,
                    selectorList
                ).apply {
                    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Adapter positions are shifted by one because of the placeholder. For
                        // example, position 2 maps to meetingList[1].randomId, and position 0
                        // stores 0L, which next() treats as no agenda chosen.
                        model.agendaId = if (position == 0) 0L else meetingList[position - 1].randomId
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                // indexOf gives -1 when the stored agenda is not among this meeting's agendas, and
                // -1 + 1 selects the placeholder at position 0. Selecting a position fires
                // onItemSelected, which writes the agenda id back into the model.
                setSelection(if (model.agendaId == 0L) 0 else meetingList.map { it.randomId }.indexOf(model.agendaId) + 1, true)
            }
        }
    }


    /**
     * Each call replaces the RecyclerView adapter, so removals and picker results redraw the whole
     * list from the model's current id lists.
     */
    private fun bindMember() {
        binding.editDecisionEmptyMembersTV.setOnClickListener {
            pickMember()
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Member ids with no user found are dropped from the display, but they stay in
            // model.memberUserIds.
            val members = model.memberUserIds.mapNotNull { ActorSDKMessenger.users().getOrNull(it.toLong()) }
            val guests = ViewModelProvider(this@MeetingEditDecisionFragment).get(MeetingViewModel::class.java)
                .getGuestUsersByIds(peer, model.guestUserIds)
            // With no members and no guests, the list container is hidden. The empty prompt
            // appears only in edit mode, where tapping it opens the picker.
            if (members.isEmpty() && guests.isEmpty()) {
                binding.editDecisionMembersContainerLL.gone()
                if (isEditMode) binding.editDecisionEmptyMembersTV.visible() else binding.editDecisionEmptyMembersTV.gone()
                return@launch
            }
            binding.editDecisionMembersRV.apply {
                layoutManager = FlexboxLayoutManager(context)
                adapter = MeetingSelectableUsersAdapter(members.toMutableList(), guests.toMutableList(),
                    object : MeetingSelectableUsersAdapter.SelectableUserEvents {
                        override fun onAvatarClick(user: UserVM) {
                            ActorSDKLauncher.startProfileActivity(activity, user.id)
                        }

                        // Both id lists are rebuilt from what the adapter still holds. Member ids
                        // that were never shown are kept.
                        override fun onRemoveClick(user: Any) {
                            (adapter as? MeetingSelectableUsersAdapter)?.let {
                                it.remove(user)
                                val kept = it.users.map { u -> u.id }
                                model.memberUserIds = model.memberUserIds.filter { id -> id in kept || members.none { m -> m.id == id } }
                                model.guestUserIds = it.guestUsers.map { g -> g.randomId }
                            }
                            // Re-binding after a removal rebuilds the adapter and switches to the
                            // empty prompt once the last person is removed.
                            bindMember()
                        }

                        override fun addMember() {
                            pickMember()
                        }
                    }, isEditMode, true)
            }
            binding.editDecisionEmptyMembersTV.gone()
            binding.editDecisionMembersContainerLL.visible()
        }
    }

    private fun bindStatus() {
        // The stored int status is parsed once, and text, text color, end icon and background tint
        // are all derived from that same parsed value.
        val status = Decision.Status.parse(model.status)
        binding.editDecisionStatusBT.apply {
            text = Decision.Status.getTitle(context, status)
            setTextColor(getColorCompat(context, Decision.Status.getStatusTextColor(status)))
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, Decision.Status.getIconId(status), 0)
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(
                getColorCompat(context, Decision.Status.getStatusBackgroundColor(status))))
        }
    }

    private fun bindDate() {
        val view = binding.editDecisionDateHolderOV
        // Without a date, view mode hides the whole date row. Edit mode shows only the placeholder
        // text, stretched with flexGrow 1 to fill the row.
        if (model.date == null) {
            if (isEditMode.not()){
                binding.editDecisionDateContainerFBL.gone()
                binding.editDecisionDateContainerDV.gone()
            }
            view.gone()
            binding.editDecisionDateEmptyTV.apply {
                text = getString(R.string.date)
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                requestLayout()
            }
            binding.editDecisionRecordDateTV.gone()
        }
        else {
            // With a date, the placeholder text is cleared and its flexGrow set to 0, so the date
            // chip takes the room instead.
            view.setDate(requireNotNull(model.date))
            view.visible()
            binding.editDecisionDateEmptyTV.apply {
                text = ""
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
                requestLayout()
            }
            // The record date comes from the conversation message stored under the decision's
            // randomId. It appears only for existing decisions that have a date and a stored
            // message.
            if (isNew.not()){
                val tv = binding.editDecisionRecordDateTV
                val messengerEngine = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
                val obj = messengerEngine.getValue(model.randomId)
                if (obj!=null) {
                    val created = getString(
                        R.string.meeting_record_date, LayoutUtil.formatNumber(
                            ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(
                                obj.date
                            )
                        )
                    )
                    tv.text = created
                    tv.visible()
                }
            }
        }
        // The callback is set again on every bind. Removing the date clears it in the model and
        // re-binds, which switches back to the placeholder branch.
        view.setCallBack(object : OvalValueView.EventCallBack {
            override fun onContentClick() {
                pickDate()
            }

            override fun onRemoveClick() {
                model.date = null
                bindDate()
            }

        })
    }

    /**
     * Hiding the keyboard first keeps it from covering the picker. Without a stored date, the
     * picker opens at the current time.
     */
    private fun pickDate() {
        hideKeyboard()
        DatePickerFragment.create(model.date ?: Date().time, true)
            .show(childFragmentManager, "DatePickerFragment")
    }

    /**
     * The picker receives the current id lists so it can preselect them. Its result comes back
     * through onMemberPicked.
     */
    private fun pickMember() {
        hideKeyboard()
        MeetingMemberPickerFragment.create(
            peer.peerId,
            model.memberUserIds,
            model.guestUserIds
        )
            .show(childFragmentManager, "MeetingMemberPickerFragment")
    }

    private fun pickStatus() {
        hideKeyboard()
        MeetingStatusPicker.create(MeetingStatusPicker.StatusType.DECISION, model.status)
            .show(childFragmentManager, "MeetingStatusPicker")
    }

    private fun hideKeyboard() {
        activity?.let {
            it.currentFocus?.let { view -> KeyboardHelper.setImeVisibility(view, false) }
        }
    }

    /**
     * Checks run in this order: agenda chosen, then the sync state of the meeting and agenda, then
     * a non-empty title. The first failure shows a toast and saves nothing.
     */
    fun next() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (model.agendaId == 0L) {
                toast(R.string.meeting_choose_agenda)
                return@launch
            }
            val vm = ViewModelProvider(this@MeetingEditDecisionFragment).get(
                MeetingViewModel::class.java
            )
            // A meeting or agenda that cannot be found counts as pending, so saving is blocked
            // both while it is pending and when it is missing.
            val pendingMeeting = vm.getMeeting(peer, model.meetingId)?.pending ?: true
            val pendingAgenda = vm.getAgenda(peer, model.agendaId)?.pending ?: true
            // The connection check applies only to updates. Adding a new decision ignores whether
            // the client is connecting.
            val connecting = !isNew && GlobalUtils.isConnecting()
            if (connecting || pendingMeeting || pendingAgenda) {
                toast(R.string.error_connection)
                return@launch
            }
            val title = binding.editDecisionTitleET.text.toString().trim()
            val desc = binding.editDecisionDescriptionET.text.toString().trim()
            if (title.isEmpty()) {
                toast(R.string.meeting_decision_title_required)
                return@launch
            }
            model.title = title
            // An empty description is stored as null, which bindDescription treats the same as an
            // empty one.
            model.description = desc.ifEmpty { null }
            val decision = Decision.create(model)
            // A new decision is added and the sheet closes at once. An update closes the sheet
            // only in the then callback of the executed update command.
            if (isNew) {
                ActorSDKMessenger.messenger().meetingModule.addDecision(peer, decision)
                dismiss()
            } else {
                execute(
                    ActorSDKMessenger.messenger().meetingModule.updateDecision(
                        peer,
                        decision,
                        model.randomId
                    )
                ).then {
                    dismiss()
                }
            }
        }
    }

    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_alert_delete_decision))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                val meetingModule = ActorSDKMessenger.messenger().meetingModule
                // The decision is marked pending before the message with the same randomId is
                // deleted, and the sheet closes without waiting for either call.
                meetingModule.updateDecisionPending(peer, model.randomId, true)
                meetingModule.deleteMessages(peer, longArrayOf(model.randomId))
                dismiss()
            }.show()
    }

    companion object {
        /**
         * Opens an existing decision by id. The caller chooses edit or view mode, and the bundle
         * keys must match the ones read in onCreate and onViewCreated.
         */
        fun create(peer: Peer, decisionId: Long, isEditMode: Boolean): MeetingEditDecisionFragment {
            val frag = MeetingEditDecisionFragment()
            val args = Bundle()
            args.putBoolean("isNew", false)
            args.putBoolean("isEditMode", isEditMode)
            args.putInt("peerId", peer.peerId)
            args.putLong("decisionId", decisionId)
            frag.arguments = args
            return frag
        }

        /**
         * A new decision is always opened in edit mode and needs only the meeting id; no
         * decisionId is stored.
         */
        fun create(peer: Peer, meetingId: Long): MeetingEditDecisionFragment {
            val frag = MeetingEditDecisionFragment()
            val args = Bundle()
            args.putBoolean("isNew", true)
            args.putBoolean("isEditMode", true)
            args.putInt("peerId", peer.peerId)
            args.putLong("meetingId", meetingId)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Called by the child date picker. The time is stored in milliseconds and only the date
     * section is redrawn.
     */
    override fun onDatePicked(dateInMillis: Long) {
        model.date = dateInMillis
        bindDate()
    }

    override fun onDismissed() {
    }

    /**
     * Both lists are replaced wholesale by the picker's selection, not merged with the previous
     * ones.
     */
    override fun onMemberPicked(selectedUsers: List<Int>, selectedGuestUsers: List<Long>) {
        model.memberUserIds = selectedUsers
        model.guestUserIds = selectedGuestUsers
        bindMember()
    }

    /**
     * The picked id replaces the model's status, and bindStatus recolors the button from it.
     */
    override fun onStatusPicked(pickedStatusId: Int) {
        model.status = pickedStatusId
        bindStatus()
    }
}
