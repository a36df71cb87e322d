/*
 * Shows a form for creating, editing or viewing a workgroup time-track entry. onCreate runs
 * initParam, which reads the peer, the message rid, its JSON content and an optional quote from
 * the activity intent, and decides whether the screen is new or read-only. onViewCreated then
 * wires the pickers (unless read-only), seeds the view model and subscribes observers that copy
 * its display values into the binding. Picker results flow back into the view model through its
 * setters. The options menu reads isReadOnly and isNew, and its actions either update or submit
 * the entry through the view model, or delete the message after confirmation.
 */
package im.actor.core.modules.workgroup.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TimeTrackContent
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workgroup.entity.WgContentModel
import im.actor.core.modules.workgroup.viewModel.WgTimeTrackViewModel
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.util.StringUtil
import im.actor.runtime.json.JSONException
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.DialogDurationBinding
import im.actor.sdk.databinding.FragmentWgTimeTrackBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import java.io.IOException
import java.util.Date

/**
 * Receives picked dates from DatePickerFragment through onDatePicked and onDismissed.
 */
class WgTimeTrackFragment : BaseViewBindingFragment<FragmentWgTimeTrackBinding>(),
    OnDatePickerJobDone {

    private lateinit var viewModel: WgTimeTrackViewModel
    /**
     * True only when an existing message was loaded and the current user may not edit it; it
     * disables the pickers and hides both menu actions.
     */
    private var isReadOnly = false
    /**
     * Set only when no usable content came in the intent.
     */
    private var isNew = false
    /**
     * Stays null for a new entry, and also when PARAM_2 was empty or failed to parse.
     */
    private var model: WgContentModel<TimeTrackContent>? = null
    private var currentQuote: MessageQuote? = null
    private lateinit var peer: Peer

    init {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because init reads isReadOnly and model.
        initParam()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentWgTimeTrackBinding {
        return FragmentWgTimeTrackBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        viewModel = ViewModelProvider(this).get(WgTimeTrackViewModel::class.java)

        // In read-only mode no listeners are attached, so the pickers never open, and the
        // description can't be focused or long-pressed.
        if (!isReadOnly) {
            binding.dateContainer.setOnClickListener { showDatePicker() }
            binding.entranceTimeContainer.setOnClickListener { showTimePicker(TYPE_START_DATE) }
            binding.exitTimeContainer.setOnClickListener { showTimePicker(TYPE_END_DATE) }
            binding.miscellaneousWorksContainer.setOnClickListener { showDurationPicker() }
        } else {
            binding.descriptionEditText.isFocusable = false
            binding.descriptionEditText.isLongClickable = false
        }

        // An existing entry seeds the view model from its content; a new one starts on the current
        // date.
        if (model != null) {
            viewModel.setDefaultValue(model?.content!!)
        } else {
            viewModel.setDate(Date().time)
        }
        // Observers are subscribed after seeding, so the seeded values are shown when each
        // LiveData delivers its current value.
        subscribeObserverPureTimeTrack()
        subscribeObserverValidationError()

        subscribeObserverDate()
        subscribeObserverEntranceTime()
        subscribeObserverExitTime()
        subscribeObserverMiscellaneousDuration()
        subscribeObserverDescription()
    }

    private fun subscribeObserverDate() {
        viewModel.dateDisplay.observe(viewLifecycleOwner) {
            // A null date leaves the previous text in place, whereas the time fields below clear
            // on null.
            it ?: return@observe
            binding.dateText.setText(it)
        }
    }

    private fun subscribeObserverEntranceTime() {
        viewModel.entranceTimeDisplay.observe(viewLifecycleOwner) {
            when (it) {
                // A null time empties the field rather than keeping a stale value.
                null -> binding.entranceTimeText.setText("")

                else -> binding.entranceTimeText.setText(it)
            }
        }
    }

    private fun subscribeObserverExitTime() {
        viewModel.exitTimeDisplay.observe(viewLifecycleOwner) {
            when (it) {
                null -> binding.exitTimeText.setText("")

                else -> binding.exitTimeText.setText(it)
            }
        }
    }

    private fun subscribeObserverMiscellaneousDuration() {
        viewModel.miscellaneousTimeDisplay.observe(viewLifecycleOwner) {
            it ?: return@observe
            binding.miscellaneousWorksText.setText(it)
        }
    }

    private fun subscribeObserverDescription() {
        viewModel.descriptionDisplay.observe(viewLifecycleOwner) {
            it ?: return@observe
            binding.descriptionEditText.setText(it)
        }
    }

    private fun initParam() {
        // A missing extra gives 0, which is passed to fromUniqueId unchanged.
        peer = Peer.fromUniqueId(requireActivity().intent.getLongExtra("chat_peer", 0))

        try {
            val model = WgContentModel<TimeTrackContent>()
            model.rid = requireActivity().intent.getLongExtra("PARAM_1", 0)

            val data = requireActivity().intent.getStringExtra("PARAM_2")
            // The model is kept only when PARAM_2 is non-empty and parsing succeeds; a
            // JSONException leaves it null, so the screen behaves as a new entry.
            if (!StringUtil.isNullOrEmpty(data)) {
                model.content = TimeTrackContent.fromJson(data)
                this.model = model
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (activity != null && requireActivity().intent.getByteArrayExtra("msg_quote") != null) {
            try {
                val bs = requireActivity().intent.getByteArrayExtra("msg_quote")
                // If this throws IOException, currentQuote stays null and the entry is submitted
                // without a quote.
                currentQuote = MessageQuote.fromBytes(bs)
            } catch (e: IOException) {
                // An unreadable quote is ignored
            }
        }

        model?.apply {
            // The !! throws if the conversation engine has no message for this rid.
            val relatedMessage = messenger()
                .moduleContext
                .messagesModule
                .getConversationEngine(peer)
                .getValue(rid)!!

            // Only the sender may edit, and only when the message isn't a forward
            val isEditable =
                relatedMessage.senderId == myUid() && relatedMessage.quote?.isForward != true
            // For example, the user's own non-forwarded message is editable, while another user's
            // message opens read-only.
            this@WgTimeTrackFragment.isReadOnly = !isEditable

            if (isEditable) {
                setTitle(R.string.wg_edit_time_track)
            } else {
                setTitle(R.string.wg_time_track)
            }
        } ?: run {
            setTitle(R.string.wg_new_time_track)
            isNew = true
        }
    }

    private fun showTimePicker(timePickerType: Int) {
        // Any type other than TYPE_START_DATE reads and writes the exit time.
        val defaultTime = when (timePickerType) {
            TYPE_START_DATE -> viewModel.defaultEntranceTime
            else -> viewModel.defaultExitTime
        }

        val hour = defaultTime.first
        val minute = defaultTime.second
        val timeTitle = if (timePickerType == TYPE_START_DATE) {
            R.string.wg_time_track_enter_time
        } else {
            R.string.wg_time_track_exit_time
        }

        // A 24-hour clock dial, preset to the view model's default time for this field.
        val materialTimePicker = MaterialTimePicker.Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
            .setHour(hour)
            .setTitleText(timeTitle)
            .setMinute(minute).build()

        // Only the positive button writes back; cancelling leaves the view model unchanged.
        materialTimePicker.addOnPositiveButtonClickListener {
            when (timePickerType) {
                TYPE_START_DATE -> viewModel.setStartDate(
                    materialTimePicker.hour,
                    materialTimePicker.minute
                )

                else -> viewModel.setEndDate(
                    materialTimePicker.hour,
                    materialTimePicker.minute
                )
            }
        }

        materialTimePicker.show(childFragmentManager, "wgTimeTrackFragTimePicker")
    }

    private fun showDatePicker() {
        val selectedDateMilis = viewModel.selectedDate

        // Hides the soft keyboard so it doesn't stay over the date dialog.
        activity?.currentFocus?.let {
            KeyboardHelper.setImeVisibility(it, false)
        }

        // The stored millis pass through CivilDate before reaching the picker; the picked value
        // returns in onDatePicked.
        val defaultDate = CivilDate().apply {
            timeInMillis = selectedDateMilis
        }
        DatePickerFragment.create(defaultDate.timeInMillis)
            .show(childFragmentManager, "DatePickerFragment")
    }

    private fun showDurationPicker() {
        val viewBinding = DialogDurationBinding.inflate(layoutInflater)
        // The ranges cap the duration at 23 hours 59 minutes.
        viewBinding.durationMinuteNP.minValue = 0
        viewBinding.durationMinuteNP.maxValue = 59
        viewBinding.durationHourNP.minValue = 0
        viewBinding.durationHourNP.maxValue = 23
        // With no duration set yet, both pickers start at 0.
        viewBinding.durationHourNP.value = viewModel.miscellaneousTime?.first ?: 0
        viewBinding.durationMinuteNP.value = viewModel.miscellaneousTime?.second ?: 0

        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.meeting_duration))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_accept) { _, _ ->
                val hours = viewBinding.durationHourNP.value
                val minutes = viewBinding.durationMinuteNP.value

                // Applied only on accept; cancelling keeps the previous duration.
                viewModel.setMiscellaneousDuration(hours, minutes)
            }
            .setView(viewBinding.root)
            .show()
    }

    private fun next() {
        // An existing entry is updated with its old content for comparison; a new one is submitted
        // with the optional quote.
        model?.apply {
            val isSuccess = viewModel.updateTimeTrack(
                overridePeer = peer,
                messageRid = rid,
                description = binding.descriptionEditText.text.toString(),
                old = content
            )

            // When the view model reports failure, the screen stays open so the user can correct
            // the form.
            if (isSuccess)
                finishActivity()
        } ?: run {
            val isSuccess = viewModel.submitTimeTrack(
                overridePeer = peer,
                quotedMessage = currentQuote,
                description = binding.descriptionEditText.text.toString()
            )

            if (isSuccess) {
                // Only the new-entry path reports RESULT_OK to the calling activity.
                requireActivity().setResult(Activity.RESULT_OK)
                finishActivity()
            }
        }
    }

    /**
     * Dismissing the date picker changes nothing.
     */
    override fun onDismissed() {}

    override fun onDatePicked(dateInMillis: Long) {
        viewModel.setDate(dateInMillis)
    }

    private fun subscribeObserverPureTimeTrack() {
        viewModel.pureTimeTrack.observe(viewLifecycleOwner) {
            if (it != null) {
                val hours = it.first
                val minutes = it.second

                // A pair with any negative part, such as (-1, 30), clears the text instead of
                // being formatted.
                if (hours < 0 || minutes < 0) {
                    binding.timeTrackText.setText("")
                } else {
                    binding.timeTrackText.setText(messenger().formatter.formatTime(hours, minutes))
                }
            }
        }
    }

    private fun subscribeObserverValidationError() {
        viewModel.validationErrorMessage.observe(viewLifecycleOwner) {
            // Null messages are ignored, so only actual errors are shown as a toast.
            if (it != null) toast(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Save is hidden in read-only mode; delete appears only for an existing entry that the
        // user may edit.
        menu.findItem(R.id.next).isVisible = !isReadOnly
        menu.findItem(R.id.delete).isVisible = !isNew && !isReadOnly

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Returning true marks the selection as handled, so the default handling is skipped.
            item.itemId == R.id.next -> {
                next()
                return true
            }

            item.itemId == R.id.delete -> {
                delete()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun delete() {
        // Does nothing when there is no model. On confirm, deletion of the message is requested
        // and the screen closes right away, without waiting for a result.
        model?.also {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.wg_alert_delete_time_track))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    messenger().workgroupModule.deleteMessages(peer, longArrayOf(it.rid))
                    finishActivity()
                }.show()
        }
    }
    
    companion object {
        /**
         * Selects which time a picker reads its default from and which setter receives the result.
         */
        private const val TYPE_START_DATE = 1
        private const val TYPE_END_DATE = 2
    }
}
