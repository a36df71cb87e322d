/*
 * Shows a workgroup time-track report for the peer whose id arrives in the hosting activity's
 * intent. It asks the view model to load that peer's time-track list, then binds the view model's
 * LiveData totals, filter type and validation errors to the screen. Tapping the period container
 * opens a dialog whose radio buttons set the filter type; a selective range is chosen through
 * child DatePickerFragment instances that report back through OnDatePickerJobDone. periodType
 * remembers which end of the range the open picker edits, and dialogView keeps the latest dialog
 * binding so the pick callback can update its date texts.
 */
package im.actor.core.modules.workgroup.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workgroup.viewModel.TypeTimeTrackFilter
import im.actor.core.modules.workgroup.viewModel.WgReportTimeTrackViewModel
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.DialogTimeTrackSelectPeriodReportBinding
import im.actor.sdk.databinding.FragmentWgReportTimeTrackBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.persian.calendar.core.models.CivilDate

class WgReportTimeTrackFragment() :
    BaseViewBindingFragment<FragmentWgReportTimeTrackBinding>(),
    OnDatePickerJobDone {

    /**
     * Tags passed to showDatePicker and stored in periodType to tell which end of the selective
     * range a pending pick belongs to.
     */
    companion object {
        private const val TYPE_START_DATE = 1
        private const val TYPE_END_DATE = 2
    }

    private lateinit var peer: Peer
    /**
     * Binding of the most recently opened dialog, null until the first one opens; onDatePicked
     * dereferences it with !!, which holds because a picker can only be opened from inside that
     * dialog.
     */
    private var dialogView: DialogTimeTrackSelectPeriodReportBinding? = null
    /**
     * Null means no picker is pending; showDatePicker sets it, while onDatePicked and onDismissed
     * reset it.
     */
    private var periodType: Int? = null

    private lateinit var viewModel: WgReportTimeTrackViewModel

    init {
        // Called in the initializer so the options-menu flag is already set when the fragment is
        // attached.
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.wg_report_time_track)
        // The peer id is read from the "chat_peer" extra, with 0L used when the extra is absent.
        peer = Peer.fromUniqueId(requireActivity().intent.getLongExtra("chat_peer", 0L))
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): FragmentWgReportTimeTrackBinding {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        return FragmentWgReportTimeTrackBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        // Scoped to this fragment, so the same view model instance, and its filter and range, is
        // returned when the view is recreated.
        viewModel = ViewModelProvider(this@WgReportTimeTrackFragment).get(
            WgReportTimeTrackViewModel::class.java
        )

        // Must run after viewModel is assigned, since lateinit access before that throws.
        setDefaultDateValue()

        binding.selectPeriodContainer.setOnClickListener {
            showPeriodReportDialog()
        }

        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and receive
        // the current value on subscribing.
        subscribeObserverTotalHourTimeTrack()
        subscribeObserverTotalHourNetTimeTrack()
        subscribeObserverTotalHourMiscellaneousWork()
        subscribeObserverValidationError()
        subscribeObserverCurrentFilterType()
    }

    private fun setDefaultDateValue() {
        viewModel.getTimeTrackList(peer)
    }

    private fun showPeriodReportDialog() {
        // Every opening inflates a fresh binding and overwrites dialogView, so later callbacks
        // update only the newest dialog.
        dialogView = DialogTimeTrackSelectPeriodReportBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView!!.root)
            .setCancelable(true)
            .show()

        // Preselects the radio button that matches the current filter; for SELECTIVE it also shows
        // the date row filled with the stored start and end, and a null filter leaves nothing
        // checked.
        when (viewModel.currentTypeFilterReport.value) {
            TypeTimeTrackFilter.DAILY -> {
                dialogView!!.dailyRadioButton.isChecked = true
            }

            TypeTimeTrackFilter.WEEKLY -> {
                dialogView!!.weeklyRadioButton.isChecked = true
            }

            TypeTimeTrackFilter.MONTHLY -> {
                dialogView!!.monthlyRadioButton.isChecked = true
            }

            TypeTimeTrackFilter.YEARLY -> {
                dialogView!!.yearlyRadioButton.isChecked = true
            }

            TypeTimeTrackFilter.SELECTIVE -> {
                dialogView!!.optionalRadioButton.isChecked = true
                dialogView!!.layoutSelectDate.visibility = View.VISIBLE
                dialogView!!.startDateText.text = messenger().formatter.formatDateGeneric(
                    viewModel.dateToShowStartDate
                )
                dialogView!!.endDateText.text = messenger().formatter.formatDateGeneric(
                    viewModel.dateToShowEndDate
                )
            }

            else -> {}
        }

        // dismiss() does not fire the cancel listener, so the Cancel button clears the range
        // itself before closing.
        dialogView!!.cancelButton.setOnClickListener {
            viewModel.clearDateRange()
            dialog.dismiss()
        }

        // OK keeps whatever filter and range were set while the dialog was open and asks the view
        // model to compute the report.
        dialogView!!.okButton.setOnClickListener {
            viewModel.calculateReport()
            dialog.dismiss()
        }

        // Fires on back press or an outside tap, which setCancelable(true) allows, and discards
        // the range just as the Cancel button does.
        dialog.setOnCancelListener {
            viewModel.clearDateRange()
        }

        // Fixed-period choices take effect in the view model at once and hide the date row, since
        // they need no range.
        dialogView!!.dailyRadioButton.setOnClickListener {
            viewModel.setCurrentTypeFilterReport(TypeTimeTrackFilter.DAILY)
            dialogView!!.layoutSelectDate.visibility = View.GONE
        }

        dialogView!!.weeklyRadioButton.setOnClickListener {
            viewModel.setCurrentTypeFilterReport(TypeTimeTrackFilter.WEEKLY)
            dialogView!!.layoutSelectDate.visibility = View.GONE
        }

        dialogView!!.monthlyRadioButton.setOnClickListener {
            viewModel.setCurrentTypeFilterReport(TypeTimeTrackFilter.MONTHLY)
            dialogView!!.layoutSelectDate.visibility = View.GONE
        }

        dialogView!!.yearlyRadioButton.setOnClickListener {
            viewModel.setCurrentTypeFilterReport(TypeTimeTrackFilter.YEARLY)
            dialogView!!.layoutSelectDate.visibility = View.GONE
        }

        // Only reveals the date row; the filter becomes SELECTIVE when a start or end date is
        // actually picked in onDatePicked.
        dialogView!!.optionalRadioButton.setOnClickListener {
            dialogView!!.layoutSelectDate.visibility = View.VISIBLE
        }

        dialogView!!.startDateContainer.setOnClickListener {
            showDatePicker(TYPE_START_DATE)
        }

        dialogView!!.endDateContainer.setOnClickListener {
            showDatePicker(TYPE_END_DATE)
        }
    }

    private fun showDatePicker(type: Int) {
        // Stored before the picker opens so onDatePicked can route the chosen millis to the right
        // end.
        periodType = type

        val dateToShow: Long = when (periodType) {
            TYPE_START_DATE -> {
                viewModel.dateToShowStartDate
            }

            TYPE_END_DATE -> {
                viewModel.dateToShowEndDate
            }

            else -> {
                // An unrecognized type opens no picker.
                return
            }
        }

        // Hides the soft keyboard, if any view holds focus, before the picker dialog appears.
        activity?.currentFocus?.let { KeyboardHelper.setImeVisibility(it, false) }
        val civilDate = CivilDate()
        civilDate.timeInMillis = dateToShow

        // Shown on childFragmentManager, the picker is a child of this fragment.
        DatePickerFragment.create(civilDate.timeInMillis).show(
            childFragmentManager, "DatePickerFragment"
        )
    }

    override fun onDatePicked(dateInMillis: Long) {
        when (periodType) {
            TYPE_START_DATE -> {
                // A start pick passes the millis as the second argument; an end pick below passes
                // null there and the millis as the third. Either one switches the filter to
                // SELECTIVE.
                viewModel.setCurrentTypeFilterReport(TypeTimeTrackFilter.SELECTIVE, dateInMillis)
                dialogView!!.startDateText.text = messenger().formatter.formatDateGeneric(
                    dateInMillis
                )
            }

            TYPE_END_DATE -> {
                viewModel.setCurrentTypeFilterReport(TypeTimeTrackFilter.SELECTIVE, null, dateInMillis)
                dialogView!!.endDateText.text = messenger().formatter.formatDateGeneric(
                    dateInMillis
                )
            }
        }

        // Cleared so a later callback without a fresh showDatePicker call matches neither branch.
        periodType = null
    }

    /**
     * The picker closed without a choice, so no end of the range is pending any more.
     */
    override fun onDismissed() {
        periodType = null
    }

    private fun subscribeObserverCurrentFilterType() {
        viewModel.currentTypeFilterReport.observe(viewLifecycleOwner) {
            // Null values are skipped, leaving the previous label on screen.
            if (it != null) {
                when (it) {
                    TypeTimeTrackFilter.DAILY -> {
                        binding.periodTimeText.text = getString(R.string.wg_report_time_track_filter_day)
                    }

                    TypeTimeTrackFilter.WEEKLY -> {
                        binding.periodTimeText.text = getString(R.string.wg_report_time_track_filter_week)
                    }

                    TypeTimeTrackFilter.MONTHLY -> {
                        binding.periodTimeText.text =
                            getString(R.string.wg_report_time_track_filter_month)
                    }

                    TypeTimeTrackFilter.YEARLY -> {
                        binding.periodTimeText.text =
                            getString(R.string.wg_report_time_track_filter_year)
                    }

                    TypeTimeTrackFilter.SELECTIVE -> {
                        binding.periodTimeText.text =
                            getString(R.string.wg_report_time_track_filter_selective)
                    }
                }
            }
        }
    }

    private fun subscribeObserverTotalHourTimeTrack() {
        viewModel.totalHourTimeTrack.observe(viewLifecycleOwner) {
            // A null total keeps the text already shown rather than blanking it.
            if (it != null) {
                binding.totalHourTimeTrackText.text = it
            }
        }
    }

    private fun subscribeObserverTotalHourNetTimeTrack() {
        viewModel.totalHourNetTimeTrack.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.totalHourNetTimeTrackText.text = it
            }
        }
    }

    private fun subscribeObserverTotalHourMiscellaneousWork() {
        viewModel.totalHourMiscellaneousWork.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.totalHourMiscellaneousText.text = it
            }
        }
    }

    private fun subscribeObserverValidationError() {
        viewModel.validationErrorMessage.observe(viewLifecycleOwner) {
            if (it != null) {
                // Every non-null emission is toasted, including one replayed to a newly created
                // view.
                toast(it)
            }
        }
    }

}
