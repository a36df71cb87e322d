/*
 * Lets the user choose a finance report period in a dialog and then opens the report screen for
 * that range. One mutable FinanceReportModel sits in a MutableLiveData. Radio and date clicks
 * change its fields in place and then reassign the same object, so the observer redraws the
 * custom-range section and the date labels. Each date pick stores a one-off callback, and the
 * OnDatePickerJobDone overrides pass picker results on to it. On OK the filter is checked, and a
 * fixed period becomes the day, week, month or year that contains the current time.
 */
package im.actor.core.modules.finance.controller.dialogs

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.finance.controller.ReportFragment
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.databinding.DialogFinanceSelectPeriodBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.DateUtils
import im.actor.sdk.util.Fonts
import java.util.Date

class FinanceReportSelectPeriodDialog(val fragment: BaseFragment) : OnDatePickerJobDone {

    private lateinit var binding: DialogFinanceSelectPeriodBinding
    private lateinit var dialog: AlertDialog
    /**
     * Its fields are changed in place, so observers only learn of a change when refresh reassigns
     * the value.
     */
    private val currentFilter = MutableLiveData(ReportFragment.FinanceReportModel())
    /**
     * Holds the callback for the date pick now open. Each pickDate call replaces it, and
     * onDismissed clears it.
     */
    private var currentDatePickerJobDone: OnDatePickerJobDone? = null


    fun show() {
        // The view is built once. Later calls reopen the same dialog, so earlier choices are kept.
        if (!this::dialog.isInitialized) {
            initView()
        }
        dialog.show()

    }

    private fun initView() {
        val layoutInflater = fragment.layoutInflater
        binding = DialogFinanceSelectPeriodBinding.inflate(layoutInflater, null, false)
        binding.financeSelectPeriodDialogTitleTV.typeface = Fonts.bold()
        // The observer is tied to the fragment's lifecycle, so labels update only while that
        // fragment is active.
        subscribeToFilterField()
        binding.financeSelectPeriodDialogPeriodRG.setOnCheckedChangeListener { _, checkId ->
            currentFilter.value?.type = when (checkId) {
                R.id.financeSelectPeriodDialogDailyRB -> ReportFragment.FinanceReportPeriodType.DAILY
                R.id.financeSelectPeriodDialogWeeklyRB -> ReportFragment.FinanceReportPeriodType.WEEKLY
                R.id.financeSelectPeriodDialogMonthlyRB -> ReportFragment.FinanceReportPeriodType.MONTHLY
                R.id.financeSelectPeriodDialogYearlyRB -> ReportFragment.FinanceReportPeriodType.YEARLY
                R.id.financeSelectPeriodDialogSelectiveRB -> ReportFragment.FinanceReportPeriodType.SELECTIVE
                else -> ReportFragment.FinanceReportPeriodType.DAILY
            }

            refresh()

        }

        binding.financeSelectPeriodDialogFromDateTV.setOnClickListener {
            pickDate(currentFilter.value?.fromDate) {
                // Only fromDate is passed, so the stored toDate is used as the other end. For
                // example, picking the 10th when the to-date is the 5th is rejected, and the old
                // from-date stays.
                if (validateRange(fromDate = it)) {
                    currentFilter.value?.fromDate = it
                    refresh()
                } else {
                    toast(R.string.finance_report_error_from_date_greater_to_date)
                }
            }
        }
        binding.financeSelectPeriodDialogToDateTV.setOnClickListener {
            pickDate(currentFilter.value?.toDate) {
                if (validateRange(toDate = it)) {
                    currentFilter.value?.toDate = it
                    refresh()
                } else {
                    toast(R.string.finance_report_error_from_date_greater_to_date)
                }
            }
        }
        binding.financeSelectPeriodDialogOkBTN.setOnClickListener {
            // A failed check shows a toast and returns null, so the dialog stays open for
            // correction.
            applyFilter()?.let { filter ->
                fragment.startActivity(FinanceIntents.openReport(fragment.requireActivity(), filter))
                dialog.dismiss()
            }
        }
        binding.financeSelectPeriodDialogCancelBTN.setOnClickListener {
            dialog.dismiss()
        }
        // The dialog is created last, after every listener on the inflated view is wired.
        dialog = MaterialAlertDialogBuilder(fragment.requireContext()).setView(binding.root)
            .create()
    }

    private fun applyFilter(): ReportFragment.FinanceReportModel? {
        if (!validateFilter()) return null
        // Fixed periods ignore any picked dates and are computed from now. SELECTIVE uses the
        // picked dates, which validateFilter has already confirmed are non-null.
        val dateRange: DateUtils.DateRange = when (currentFilter.value!!.type) {
            ReportFragment.FinanceReportPeriodType.DAILY -> {
                DateUtils.getDay(Date().time)
            }
            ReportFragment.FinanceReportPeriodType.WEEKLY -> {
                DateUtils.getWeek(Date().time)
            }
            ReportFragment.FinanceReportPeriodType.MONTHLY -> {

                DateUtils.getMonth(Date().time)

            }
            ReportFragment.FinanceReportPeriodType.YEARLY -> {

                DateUtils.getYear(Date().time)
            }
            ReportFragment.FinanceReportPeriodType.SELECTIVE -> {
                DateUtils.DateRange(currentFilter.value!!.fromDate!!, currentFilter.value!!.toDate!!)

            }
        }
        // Returns a new model and leaves currentFilter as it is, so reopening the dialog shows the
        // same selections.
        return ReportFragment.FinanceReportModel(
            currentFilter.value!!.type,
            dateRange.startDate,
            dateRange.endDate
        )
    }

    private fun validateFilter(): Boolean {
        if (currentFilter.value == null) {
            toast(R.string.error)
            return false
        }
        currentFilter.value!!.apply {
            if (type == ReportFragment.FinanceReportPeriodType.SELECTIVE) {
                if (fromDate == null) {
                    toast(R.string.finance_report_error_from_date_required)
                    return false
                }
                if (toDate == null) {
                    toast(R.string.finance_report_error_to_date_required)
                    return false
                }
                // Both dates are checked here, because each picker only checked its own date
                // against the other stored one.
                if (!validateRange()) {
                    toast(R.string.finance_report_error_from_date_greater_to_date)
                    return false
                }

            }
        }
        return true
    }

    private fun validateRange(
        fromDate: Long? = currentFilter.value?.fromDate,
        toDate: Long? = currentFilter.value?.toDate,
    ): Boolean {
        // A missing end counts as valid, so either date can be picked first.
        if (fromDate == null || toDate == null) return true
        // Only calendar days are compared, so the same day with different times is accepted as a
        // range.
        return DateUtils.compareYearMonthDay(fromDate, toDate) <= 0
    }

    private fun toast(text: Int) {
        // The toast is bound to the dialog's root view rather than the fragment's own view.
        fragment.toast(text, binding.root)
    }

    private fun subscribeToFilterField() {
        currentFilter.observe(fragment) { filter ->
            binding.financeSelectPeriodDialogSelectiveContainerLL.visibility =
                if (filter.type == ReportFragment.FinanceReportPeriodType.SELECTIVE) View.VISIBLE else View.GONE
            binding.financeSelectPeriodDialogFromDateTV.text =
                filter.fromDate?.let { "${fragment.getText(R.string.finance_report_from_date)}: ${messenger().formatter.formatDateGeneric(it)}" }
                    ?: fragment.getText(R.string.finance_report_from_date)
            binding.financeSelectPeriodDialogToDateTV.text =
                filter.toDate?.let { "${fragment.getText(R.string.finance_report_to_date)}: ${messenger().formatter.formatDateGeneric(it)}" }
                    ?: fragment.getText(R.string.finance_report_to_date)
        }
    }

    private fun pickDate(date: Long?, onDatePicked: (Long) -> Unit) {
        // The picker opens on the existing date, or on today if none is set.
        DatePickerFragment.create(date ?: Date().time, false).show(
            fragment.childFragmentManager, "DatePickerFragment"
        )
        // The callback is replaced after show. Only the most recent pick's action runs when a date
        // comes back.
        currentDatePickerJobDone = object : OnDatePickerJobDone {
            override fun onDatePicked(dateInMillis: Long) {
                onDatePicked.invoke(dateInMillis)
            }

            override fun onDismissed() {
                currentDatePickerJobDone = null
            }

        }
    }

    private fun refresh() {
        // Assigning the same instance again still notifies observers, which is how in-place edits
        // reach the UI.
        currentFilter.value = currentFilter.value
    }

    /**
     * Passes the result to the pending pick's callback. It does nothing if no pick is pending.
     */
    override fun onDatePicked(dateInMillis: Long) {
        currentDatePickerJobDone?.onDatePicked(dateInMillis)
    }

    override fun onDismissed() {
        currentDatePickerJobDone?.onDismissed()
    }

}
