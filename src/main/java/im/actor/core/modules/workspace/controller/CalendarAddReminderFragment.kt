/*
 * Shows a bottom sheet that collects a reminder's title, description, date and time, then saves it
 * as a calendar event. The create factory stores the starting date and time in the arguments, and
 * bind copies them into the two date views once the view exists. Tapping the date view opens
 * DatePickerFragment, and onDatePicked writes a chosen date back into the date view. Tapping the
 * time view opens a 24-hour clock picker. On confirm, next checks the input, joins the chosen day
 * with the chosen hour and minute, saves the event and closes the sheet.
 */
package im.actor.core.modules.workspace.controller

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat

import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.calendar.view.CalendarEventDateView
import im.actor.core.modules.workspace.storage.EventModel
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.databinding.AddReminderFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.view.FullBottomSheetFragment

import java.util.Calendar

class CalendarAddReminderFragment : FullBottomSheetFragment<AddReminderFragmentBinding>(),
    OnDatePickerJobDone {

    companion object {

        const val REMINDER_DATE = "REMINDER_DATE"
        const val REMINDER_TIME = "REMINDER_TIME"


        /**
         * Use this factory rather than the bare constructor: bind reads the arguments through
         * requireArguments, which throws if no arguments were set.
         */
        fun create(dateToShow: Long, timeToShow: Long): CalendarAddReminderFragment {
            val frag = CalendarAddReminderFragment()
            val args = Bundle()
            args.putLong(REMINDER_DATE, dateToShow)
            args.putLong(REMINDER_TIME, timeToShow)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): AddReminderFragmentBinding {
        return AddReminderFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * Required by the base sheet; this fragment has nothing to do when dismissed.
     */
    override fun onDismissed() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.addReminderNextBtnIV.setOnClickListener {
            next()
        }
        binding.addReminderTitleTV.typeface = Fonts.bold()

        binding.addReminderDateDV.setCallBack(object : CalendarEventDateView.EventCallBack {
            override fun onDateClick() {
                // The picker opens on the day already shown, so it starts from the value passed to
                // create or from the last day picked.
                val preDate = binding.addReminderDateDV.date
                DatePickerFragment.create(
                    preDate,
                    false
                ).show(childFragmentManager, "DatePickerFragment")

                // Hides the soft keyboard of the view that has focus; does nothing if no view has
                // focus.
                activity?.currentFocus?.let {
                    KeyboardHelper.setImeVisibility(
                        it,
                        false
                    )
                }
            }
        })

        binding.addReminderTimeDV.setCallBack(object : CalendarEventDateView.EventCallBack {
            override fun onDateClick() {
                val time = binding.addReminderTimeDV.time
                val calender = Calendar.getInstance()

                // A time of 0 means none was chosen, so the picker opens at the current hour and
                // minute instead of at the epoch.
                if (time != 0L) {
                    calender.timeInMillis = time
                }
                val picker = MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
                    .setHour(calender.get(Calendar.HOUR_OF_DAY))
                    .setMinute(calender.get(Calendar.MINUTE))
                    .build()
                picker.addOnPositiveButtonClickListener {

                    // Only the hour and minute from the picker matter; they are put on today's
                    // date, and next later keeps just those two fields.
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.MINUTE, picker.minute)
                    calendar.set(Calendar.HOUR_OF_DAY, picker.hour)

                    binding.addReminderTimeDV.showTime(calendar.timeInMillis)
                }
                picker.show(childFragmentManager, "wgTimeTrackFragTimePicker")


                activity?.currentFocus?.let {
                    KeyboardHelper.setImeVisibility(
                        it,
                        false
                    )
                }
            }

        })

        binding.addReminderTimeDV.setIcon(R.drawable.ic_alarm)


        bind()
    }

    private fun bind() {
        // getLong gives 0 for a missing key, and a time of 0 makes next ask the user for a time.
        val putDate = requireArguments().getLong(REMINDER_DATE)
        val putTime = requireArguments().getLong(REMINDER_TIME)

        binding.addReminderDateDV.showDate(putDate)
        binding.addReminderTimeDV.showTime(putTime)

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.currentFocus?.let {
            KeyboardHelper.setImeVisibility(
                it,
                false
            )
        }
    }

    private fun next() {

        // Only an empty title is refused; a title of spaces passes.
        if (binding.addReminderTitleET.text.toString().isEmpty()) {
            toast(R.string.calendar_add_reminder_title)
            return
        }

        // 0 is the unset value, as in the time picker's handler above.
        if (binding.addReminderTimeDV.time == 0L) {
            toast(R.string.calendar_please_add_reminder_time)
            return
        }

        val title = binding.addReminderTitleET.text.toString()
        val desc = binding.addReminderDescET.text.toString()

        val timePick = binding.addReminderTimeDV

        // Takes the day from the date view and the hour and minute from the time view. For
        // example, a date of 5 March and a time of today 14:30 give 5 March 14:30; seconds and
        // milliseconds stay as in the date value.
        val calender = Calendar.getInstance()
        calender.timeInMillis = timePick.time
        val date = binding.addReminderDateDV.date
        val reminderCalendar = Calendar.getInstance()
        reminderCalendar.timeInMillis = date
        reminderCalendar.set(Calendar.HOUR_OF_DAY, calender.get(Calendar.HOUR_OF_DAY))
        reminderCalendar.set(Calendar.MINUTE, calender.get(Calendar.MINUTE))
        // A reminder is the user's own event, under no peer, at one moment (it ends where it
        // starts); the database is written off the main thread.
        val at = reminderCalendar.timeInMillis
        val reminder = EventModel(0L, RandomUtils.nextRid(), EventType.CUSTOM, title, desc, at, at)
        // dismiss runs right away and does not wait for this background write to finish.
        Thread { ActorSDKMessenger.messenger().workspaceModule.addOrUpdateEvent(reminder) }.start()

        dismiss()
    }

    /**
     * Only the date view changes; the time view keeps its hour and minute, and next joins the two
     * later.
     */
    override fun onDatePicked(dateInMillis: Long) {
        binding.addReminderDateDV.showDate(dateInMillis)
    }
}
