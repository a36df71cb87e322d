/*
 * Shows a bottom sheet for creating, editing or just viewing one meeting agenda item. One of two
 * factory methods decides from its arguments whether the item is new and whether it may be edited;
 * onCreate reads those arguments. onViewCreated then sets up the controls and starts a coroutine
 * that either builds a blank AgendaModel or loads one through MeetingViewModel, and after that
 * calls bindModel. The `model` fields are the shared state: the duration dialog, the member picker
 * callback and removals in the member adapter each change them and then re-run the matching bind
 * method. next checks the input and passes an Agenda to the meeting module, while delete marks the
 * agenda pending and deletes its message.
 */
package im.actor.core.modules.meeting.controller

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.entity.Agenda
import im.actor.core.modules.meeting.storage.AgendaModel
import im.actor.core.modules.meeting.util.Formatter
import im.actor.core.modules.meeting.view.adapter.MeetingSelectableUsersAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorStyle
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogDurationBinding
import im.actor.sdk.databinding.MeetingEditAgendaFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.view.OvalValueView
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeetingEditAgendaFragment : FullBottomSheetFragment<MeetingEditAgendaFragmentBinding>(),
    OnMeetingMemberPicked {

    companion object {
        /**
         * Opens an existing agenda by its id; with isEditMode false the sheet is read-only, with
         * true it allows saving and deleting. No meetingId is stored, because the loaded model
         * carries its own.
         */
        fun create(peer: Peer, agendaId: Long, isEditMode: Boolean): MeetingEditAgendaFragment {
            val fragment = MeetingEditAgendaFragment()
            val bundle = Bundle()
            bundle.putBoolean("isNew", false)
            bundle.putBoolean("isEditMode", isEditMode)
            bundle.putInt("peerId", peer.peerId)
            bundle.putLong("agendaId", agendaId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A new agenda always opens in edit mode; no agendaId is stored, since a random id is
         * generated when the model is built.
         */
        fun create(peer: Peer, meetingId: Long): MeetingEditAgendaFragment {
            val fragment = MeetingEditAgendaFragment()
            val bundle = Bundle()
            bundle.putBoolean("isNew", true)
            bundle.putBoolean("isEditMode", true)
            bundle.putInt("peerId", peer.peerId)
            bundle.putLong("meetingId", meetingId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These defaults are overwritten in onCreate with the values from the arguments.
     */
    private var isNew = true
    private var isEditMode = true
    private lateinit var peer: Peer
    /**
     * Assigned only inside the coroutine started in onViewCreated; reading it before that
     * assignment throws, as with any unset lateinit property.
     */
    lateinit var model: AgendaModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isNew = requireArguments().getBoolean("isNew")
        isEditMode = requireArguments().getBoolean("isEditMode")
        // The peer is rebuilt as a group peer from the stored id, so only group peers come back
        // correctly from the arguments.
        peer = Peer.group(requireArguments().getInt("peerId"))
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingEditAgendaFragmentBinding {
        return MeetingEditAgendaFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The done button and the tap on the empty duration field are wired only in edit mode; the
        // delete button is wired and shown only when editing an existing agenda.
        if (isEditMode) {
            binding.editAgendaDoneIV.apply {
                setOnClickListener {
                    next()
                }
                visible()
            }
            if (!isNew) {
                binding.editAgendaDeleteIV.apply {
                    setOnClickListener {
                        delete()
                    }
                    visible()
                }
            }
            binding.editAgendaHeaderTV.gravity = Gravity.START
            binding.editAgendaDurationEmptyTV.setOnClickListener {
                pickDuration()
            }
        }

        // In view mode every input is disabled; time editing on the duration oval is switched off
        // in both modes.
        binding.editAgendaTitleET.isEnabled = isEditMode
        binding.editAgendaDescriptionET.isEnabled = isEditMode
        binding.editAgendaDurationEmptyTV.isEnabled = isEditMode
        binding.editAgendaEmptyMembersTV.isEnabled = isEditMode
        binding.editAgendaDurationHolderOV.isEnabled = isEditMode
        binding.editAgendaDurationHolderOV.setTimeEnable(false)

        binding.editAgendaHeaderTV.typeface = Fonts.bold()
        binding.editAgendaTitleET.typeface = Fonts.bold()
        binding.editAgendaDescriptionET.typeface = Fonts.bold()
        binding.editAgendaDurationEmptyTV.typeface = Fonts.bold()
        binding.editAgendaEmptyMembersTV.typeface = Fonts.bold()

        // The model is built or loaded asynchronously, and bindModel runs only after `model` has
        // been assigned on this path.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (isNew) {
                val meetingId = requireArguments().getLong("meetingId")
                // A new model takes the peer id widened to Long, a fresh random id, the meeting id
                // from the arguments, an empty title, a null description and duration, and empty
                // member and guest lists.
                model = AgendaModel(
                    peer.peerId.toLong(),
                    RandomUtils.nextRid(),
                    meetingId,
                    "",
                    null,
                    null,
                    JavaUtil.getSortKey(null),
                    listOf<Int>(),
                    listOf<Long>(),
                    true
                )
                bindModel()
            } else {
                val agendaId = requireArguments().getLong("agendaId")
                val meetingViewModel =
                    ViewModelProvider(this@MeetingEditAgendaFragment).get(MeetingViewModel::class.java)
                // If no agenda is found for this id, the sheet is dismissed and nothing is bound.
                meetingViewModel.getAgenda(
                    peer,
                    agendaId
                )?.let {
                    model = it
                } ?: run {
                    dismiss()
                    return@launch
                }
                bindModel()
            }
        }
    }

    private fun bindModel() {
        bindTitle()
        bindRecordDate()
        bindDescription()
        bindDuration()
        bindMember()
    }

    private fun bindTitle() {
        binding.editAgendaTitleET.apply {
            setTextColor(ActorStyle.getTextPrimaryColor(context))
            setText(model.title)
        }
    }

    private fun bindRecordDate() {
        // The record date appears only for an existing agenda, taken from the conversation message
        // whose id equals the agenda's randomId; if there is no such message, the label is left
        // untouched.
        if (!isNew) {
            val messagesModule = ActorSDKMessenger.messenger().moduleContext.messagesModule
            val conversationEngine = messagesModule.getConversationEngine(peer)
            val message = conversationEngine.getValue(model.randomId)
            if (message != null) {
                binding.editAgendaRecordDateTV.setText(
                    getString(
                        R.string.meeting_record_date,
                        LayoutUtil.formatNumber(
                            ActorSDKMessenger.messenger().formatter
                                .formatGenericDateAndTime(message.date)
                        )
                    )
                )
                binding.editAgendaRecordDateTV.visible()
            }
        }
    }

    private fun bindDescription() {
        binding.editAgendaDescriptionET.apply {
            setTextColor(ActorStyle.getTextPrimaryColor(context))
            setText(model.description)
            // The description and its divider are shown when the text is non-empty or when editing
            // is allowed, and hidden otherwise.
            if (model.description?.isNotEmpty() == true || isEditMode) {
                visible()
                binding.editAgendaDescriptionDV.visible()
            } else {
                gone()
                binding.editAgendaDescriptionDV.gone()
            }
        }
    }

    private fun bindDuration() {
        val minutePickerHolder = binding.editAgendaDurationHolderOV
        // Both null and 0 mean no duration. The hint text then gets flexGrow 1 so it fills the
        // row; with a set duration it gets flexGrow 0 and the oval takes the space instead.
        if (model.duration == null || model.duration == 0) {
            if (isEditMode) {
                binding.editAgendaDurationContainerFBL.visible()
                binding.editAgendaDurationContainerDV.visible()
            } else {
                binding.editAgendaDurationContainerFBL.gone()
                binding.editAgendaDurationContainerDV.gone()
            }
            minutePickerHolder.gone()
            binding.editAgendaDurationEmptyTV.apply {
                text = getString(R.string.meeting_agenda_duration_hint)
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1.0f
                requestLayout()
            }
        } else {
            binding.editAgendaDurationContainerFBL.visible()
            binding.editAgendaDurationContainerDV.visible()

            // Duration is stored in minutes
            minutePickerHolder.apply {
                // The stored minutes are split into hours and minutes, e.g. 135 gives 135 / 60 = 2
                // hours and 135 % 60 = 15 minutes.
                setText(
                    LayoutUtil.formatNumber(
                        Formatter.formatDuration(
                            requireContext(),
                            model.duration!! / 60,
                            model.duration!! % 60
                        )
                    )
                )
                visible()
            }
            binding.editAgendaDurationEmptyTV.apply {
                text = ""
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0.0f
                requestLayout()
            }
        }

        // The callback is attached again on every bind; remove clears the duration to null and
        // rebinds, which shows the empty state.
        minutePickerHolder.setCallBack(object : OvalValueView.EventCallBack {
            override fun onContentClick() {
                pickDuration()
            }

            override fun onRemoveClick() {
                model.duration = null
                bindDuration()
            }
        })
    }

    /**
     * Member ids are resolved through the users module, dropping ids it does not know, and guests
     * are loaded by their Long ids through the view model; each call binds a new adapter.
     */
    fun bindMember() {
        binding.editAgendaEmptyMembersTV.setOnClickListener {
            pickMember()
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val usersModule = ActorSDKMessenger.users()
            val members =
                model.memberUserIds.mapNotNull { usersModule.getOrNull(it.toLong()) }
            val meetingViewModel =
                ViewModelProvider(this@MeetingEditAgendaFragment).get(MeetingViewModel::class.java)
            val guests = meetingViewModel.getGuestUsersByIds(peer, model.guestUserIds)

            // With no members and no guests, the tap-to-pick prompt is shown only in edit mode.
            if (members.isEmpty() && guests.isEmpty()) {
                binding.editAgendaMembersContainerLL.gone()
                if (isEditMode) {
                    binding.editAgendaEmptyMembersTV.visible()
                } else {
                    binding.editAgendaEmptyMembersTV.gone()
                }
            } else {
                val selectableUsersAdapter = MeetingSelectableUsersAdapter(
                    members.toMutableList(),
                    guests.toMutableList(),
                    object : MeetingSelectableUsersAdapter.SelectableUserEvents {
                        override fun onAvatarClick(user: UserVM) {
                            ActorSDKLauncher.startProfileActivity(activity, user.id)
                        }

                        // After a removal both id lists are rebuilt from what the adapter still
                        // holds, keeping member ids that were never shown; then a fresh adapter is
                        // bound.
                        override fun onRemoveClick(user: Any) {
                            val adapter =
                                binding.editAgendaMembersRV.adapter as? MeetingSelectableUsersAdapter
                            adapter?.let {
                                it.remove(user)
                                val kept = it.users.map { u -> u.id }
                                // Example: with memberUserIds [1, 2, 3] where only 1 and 2
                                // resolved, removing 2 leaves kept = [1], so the list becomes [1,
                                // 3].
                                model.memberUserIds = model.memberUserIds.filter { id -> id in kept || members.none { m -> m.id == id } }
                                model.guestUserIds = it.guestUsers.map { it.randomId }
                            }
                            bindMember()
                        }

                        override fun addMember() {
                            pickMember()
                        }
                    }, isEditMode, true
                )
                binding.editAgendaMembersRV.apply {
                    layoutManager = FlexboxLayoutManager(context)
                    adapter = selectableUsersAdapter
                }
                binding.editAgendaEmptyMembersTV.gone()
                binding.editAgendaMembersContainerLL.visible()
            }
        }
    }

    private fun pickDuration() {
        hideKeyboard()
        val bindingDialogDuration = DialogDurationBinding.inflate(layoutInflater, null, false)
        // The pickers limit a duration to 0–23 hours and 0–59 minutes, which is at most 1439
        // minutes.
        bindingDialogDuration.durationMinuteNP.apply {
            minValue = 0
            maxValue = 59
        }
        bindingDialogDuration.durationHourNP.apply {
            minValue = 0
            maxValue = 23
        }
        // The pickers are preset from the current duration, e.g. 90 gives 1 hour and 30 minutes;
        // with no duration they keep their starting values.
        if (model.duration != null && model.duration != 0) {
            bindingDialogDuration.durationHourNP.value =
                (model.duration!! / 60)
            bindingDialogDuration.durationMinuteNP.value =
                (model.duration!! % 60)
        }
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_duration))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_accept) { _, _ ->
                model.duration =
                    bindingDialogDuration.durationHourNP.value * 60 + bindingDialogDuration.durationMinuteNP.value
                bindDuration()
            }.setView(bindingDialogDuration.root)
            .show()
    }

    /**
     * The picker is given the current member and guest ids; the chosen lists come back through
     * onMemberPicked, which this fragment implements.
     */
    fun pickMember() {
        hideKeyboard()
        MeetingMemberPickerFragment
            .create(peer.peerId, model.memberUserIds, model.guestUserIds)
            .show(childFragmentManager, "MeetingMemberPickerFragment")
    }

    /**
     * Only the currently focused view is used, so nothing happens when there is no activity or no
     * view has focus.
     */
    private fun hideKeyboard() {
        activity?.currentFocus?.let {
            KeyboardHelper.setImeVisibility(it, false)
        }
    }

    /**
     * Both lists are replaced outright rather than merged, then the member row is rebuilt.
     */
    override fun onMemberPicked(selectedUsers: List<Int>, selectedGuestUsers: List<Long>) {
        model.memberUserIds = selectedUsers
        model.guestUserIds = selectedGuestUsers
        bindMember()
    }

    private fun next() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val meetingViewModel =
                ViewModelProvider(this@MeetingEditAgendaFragment).get(MeetingViewModel::class.java)
            val meeting = meetingViewModel.getMeeting(peer, model.meetingId)
            // A meeting that cannot be found counts as pending, so saving is blocked. The
            // connecting check applies only to existing agendas.
            val isMeetingPending = meeting?.pending ?: true
            if ((!isNew && GlobalUtils.isConnecting()) || isMeetingPending) {
                toast(R.string.error_connection)
                return@launch
            }
            // The title is trimmed and required; a description that is blank after trimming is
            // stored as null.
            val title = binding.editAgendaTitleET.text.toString().trim()
            if (title.isEmpty()) {
                toast(R.string.meeting_agenda_title_required)
                return@launch
            }
            model.title = title
            val description = binding.editAgendaDescriptionET.text.toString().trim()
            model.description = description.ifEmpty { null }
            val agenda = Agenda.create(model)
            // A new agenda is added and the sheet closes at once; an update closes the sheet only
            // in the then callback of the executed update.
            if (isNew) {
                ActorSDKMessenger.messenger().meetingModule.addAgenda(peer, agenda)
                dismiss()
            } else {
                execute(ActorSDKMessenger.messenger().meetingModule.updateAgenda(peer, agenda, model.randomId))
                    .then {
                        dismiss()
                    }
            }
        }
    }

    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_alert_delete_agenda))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                ActorSDKMessenger.messenger().meetingModule.apply {
                    // The agenda is first marked pending, then its message is deleted by randomId,
                    // and the sheet closes without waiting for either.
                    updateAgendaPending(peer, model.randomId, true)
                    deleteMessages(peer, longArrayOf(model.randomId))
                }
                dismiss()
            }.show()
    }
}
