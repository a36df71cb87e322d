/*
 * Shows a bottom sheet where the user filters wallet transactions by type, date option or range,
 * and voucher number, and hands the result back through the parent fragment manager. The sheet is
 * built through create, which can store an earlier filter in its arguments; onCreate reads it
 * back, and init either seeds the FilterTransactionViewModel with it or asks for the view model's
 * initial value. Checkbox and date-picker events flow into the view model, while LiveData
 * observers push period visibility, validation errors and chosen dates back into the views. Done
 * calls applyFilter and, on a non-null result, posts it as a fragment result and closes the sheet.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.wallet.view.viewmodel.DateFilterType
import im.actor.core.modules.wallet.view.viewmodel.FilterTransactionField
import im.actor.core.modules.wallet.view.viewmodel.FilterTransactionViewModel
import im.actor.core.modules.wallet.view.viewmodel.TransactionType
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.databinding.FragmentTransactionFilterBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DatePicker
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.view.FullBottomSheetFragment
import java.util.Date

class TransactionFilterFragment : FullBottomSheetFragment<FragmentTransactionFilterBinding>() {

    companion object {

        /**
         * Stores a copy of the given filter under PARAM_1. With null no arguments bundle is set,
         * so passedFilterField stays null and init falls back to the view model's initial value.
         */
        fun create(filterTransactionField: FilterTransactionField? = null): TransactionFilterFragment {
            val transactionFragment = TransactionFilterFragment()
            filterTransactionField?.copy()?.let {
                val bundle = Bundle()
                bundle.putParcelable("PARAM_1", it)
                transactionFragment.arguments = bundle
            }
            return transactionFragment
        }
    }

    private lateinit var viewModel: FilterTransactionViewModel
    /**
     * Filter read from the arguments in onCreate. Besides seeding the view model, whether it is
     * null is passed to selectPeriod as the second argument.
     */
    private var passedFilterField: FilterTransactionField? = null

    // Set on touch so that only user-driven check changes reach the view model
    private var isTouchToday: Boolean = false
    private var isTouchWeek: Boolean = false
    private var isTouchMonth: Boolean = false
    private var isTouchPeriod: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            passedFilterField = it.getParcelable("PARAM_1")
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentTransactionFilterBinding {
        return FragmentTransactionFilterBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        binding.apply {
            transactionFilterDoneBT.setOnClickListener { next() }
            transactionFilterCancelBT.setOnClickListener { dismiss() }
            transactionFilterTitleTV.typeface = Fonts.bold()
            filterTransactionTypeLabelTV.typeface = Fonts.bold()
            filterTransactionDateLabelTV.typeface = Fonts.bold()
            filterTransactionRelatedToVoucherLabelTV.typeface = Fonts.bold()
        }

        viewModel = ViewModelProvider(this)[FilterTransactionViewModel::class.java]
        // Only a passed-in filter is pushed back into the views. Otherwise the view model starts
        // from its initial value and nothing is restored. A view model kept across a recreated
        // view already holds the user's changes, which the restored views show.
        passedFilterField?.let {
            // return@let makes the block yield Unit, not null, so the elvis branch below is
            // skipped. A view model that already holds a filter is neither reseeded nor given the
            // filter-field observer.
            if (viewModel.filterField.value != null) return@let
            viewModel.setFilterField(it)
            // Attached before the checkbox listeners below, but LiveData delivers only once the
            // view lifecycle is started, so the listeners are in place when the restored values
            // are applied.
            subscribeObserverFilterField()
        } ?: viewModel.initialValue()

        binding.apply {
            // Unlike the date boxes these have no touch guard, so checks made by the filter-field
            // observer also reach the view model.
            filterTransactionReceiveCB.setOnCheckedChangeListener { _, isChecked ->
                viewModel.selectReceiveType(isChecked)
            }

            filterTransactionWithdrawCB.setOnCheckedChangeListener { _, isChecked ->
                viewModel.selectWithdrawType(isChecked)
            }

            filterTransactionContainerStartDateLL.setOnClickListener { showDatePickerFromDate() }
            filterTransactionContainerEndDateLL.setOnClickListener { showDatePickerToDate() }

            // Returning false leaves the event unconsumed so the checkbox still toggles; the flag
            // only marks the coming check change as user-driven.
            filterTransactionTodayCB.setOnTouchListener { v, event ->
                isTouchToday = true
                return@setOnTouchListener false
            }

            filterTransactionRecentWeekCB.setOnTouchListener { v, event ->
                isTouchWeek = true
                return@setOnTouchListener false
            }

            filterTransactionRecentMonthCB.setOnTouchListener { v, event ->
                isTouchMonth = true
                return@setOnTouchListener false
            }

            filterTransactionPeriodCB.setOnTouchListener { v, event ->
                isTouchPeriod = true
                return@setOnTouchListener false
            }

            // Clearing the other date options fires their own listeners, but with their touch
            // flags false those calls stop before the view model, so only the touched option is
            // reported.
            filterTransactionTodayCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    filterTransactionRecentWeekCB.isChecked = false
                    filterTransactionRecentMonthCB.isChecked = false
                    filterTransactionPeriodCB.isChecked = false
                }
                // The flag is reset after one use so that later programmatic changes, such as
                // another option clearing this one, are not forwarded.
                if (isTouchToday) {
                    viewModel.selectToday(isChecked)
                    isTouchToday = false
                }
            }

            filterTransactionRecentWeekCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    filterTransactionTodayCB.isChecked = false
                    filterTransactionRecentMonthCB.isChecked = false
                    filterTransactionPeriodCB.isChecked = false
                }

                if (isTouchWeek) {
                    viewModel.selectRecentWeek(isChecked)
                    isTouchWeek = false
                }
            }

            filterTransactionRecentMonthCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    filterTransactionTodayCB.isChecked = false
                    filterTransactionRecentWeekCB.isChecked = false
                    filterTransactionPeriodCB.isChecked = false
                }
                if (isTouchMonth) {
                    viewModel.selectRecentMonth(isChecked)
                    isTouchMonth = false
                }
            }

            filterTransactionPeriodCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    filterTransactionTodayCB.isChecked = false
                    filterTransactionRecentWeekCB.isChecked = false
                    filterTransactionRecentMonthCB.isChecked = false
                }

                if (isTouchPeriod) {
                    // The second argument tells the view model whether the sheet was opened with
                    // an earlier filter.
                    viewModel.selectPeriod(isChecked, passedFilterField != null)
                    isTouchPeriod = false
                }
            }
        }

        subscribeObserverIsVisiblePeriodContainer()
        subscribeObserverValidationError()
        subscribeObserverStartDate()
        subscribeObserverEndDate()
    }

    private fun next() {
        // The voucher text is trimmed first, so a field of only spaces is sent as an empty string.
        // A null result leaves the sheet open.
        viewModel.applyFilter(binding.filterTransactionVoucherNumberET.text.toString().trim())
            ?.let {
                val result = Bundle()
                result.putParcelable("KEY_FILTER_FIELD", it)
                // The parent must listen for TRANSACTION_FILTER_REQUEST_CODE and read the filter
                // under KEY_FILTER_FIELD; dismiss comes after the result is posted.
                parentFragmentManager.setFragmentResult("TRANSACTION_FILTER_REQUEST_CODE", result)
                dismiss()
            }
    }

    private fun subscribeObserverIsVisiblePeriodContainer() {
        viewModel.isVisiblePeriodContainer.observe(viewLifecycleOwner) {
            // A null value leaves the container's visibility as it was.
            it?.let {
                binding.filterTransactionContainerPeriodCL.visibility =
                    if (it) View.VISIBLE else View.GONE
            }
        }
    }

    private fun subscribeObserverValidationError() {
        viewModel.validationError.observe(viewLifecycleOwner) {
            // Each error value is passed to toast as an id; null shows nothing.
            it?.let { errorId ->
                toast(errorId)
            }
        }
    }

    private fun subscribeObserverFilterField() {
        viewModel.filterField.observe(viewLifecycleOwner) {
            // Checking a date box here fires its checked listener, which clears the other date
            // boxes. Their touch flags are false, so the view model, which already holds this
            // filter, is not called again.
            when (it.durationFilterModel?.dateFilterType) {
                DateFilterType.TODAY -> {
                    binding.filterTransactionTodayCB.isChecked = true
                }

                DateFilterType.RECENT_WEEK -> {
                    binding.filterTransactionRecentWeekCB.isChecked = true
                }

                DateFilterType.RECENT_MONTH -> {
                    binding.filterTransactionRecentMonthCB.isChecked = true
                }

                DateFilterType.PERIOD -> {
                    // Raised by hand so that the period listener forwards this programmatic check
                    // to selectPeriod, with true as the second argument because a filter was
                    // passed.
                    isTouchPeriod = true
                    binding.filterTransactionPeriodCB.isChecked = true

                    val startDate = it.durationFilterModel?.startDate
                    val endDate = it.durationFilterModel?.endDate

                    // Both dates must be present; with only one, the date labels are left
                    // untouched here.
                    if (startDate != null && endDate != null) {
                        binding.filterTransactionStartDateTV.text =
                            ActorSDKMessenger.messenger().formatter.formatDateGeneric(
                                startDate
                            )

                        binding.filterTransactionEndDateTV.text =
                            ActorSDKMessenger.messenger().formatter.formatDateGeneric(
                                endDate
                            )
                    }
                }

                else -> {

                }
            }

            // Boxes are only ever checked here, never cleared, so a type missing from the list
            // keeps the state the layout gives it.
            it.transactionTypes?.let { types ->
                if (!types.isNullOrEmpty()) {
                    types.forEach { type ->
                        when (type) {
                            TransactionType.RECEIVE -> {
                                binding.filterTransactionReceiveCB.isChecked = true
                            }

                            TransactionType.WITHDRAW -> {
                                binding.filterTransactionWithdrawCB.isChecked = true
                            }

                            else -> {

                            }
                        }
                    }
                }
            }

            // An empty voucher number leaves the edit text as it is.
            it.voucherNumber?.let { voucherNumber ->
                if (voucherNumber.isNotEmpty()) {
                    binding.filterTransactionVoucherNumberET.setText(it.voucherNumber)
                }
            }
        }
    }

    private fun subscribeObserverStartDate() {
        // A null date clears the label, so removing the start date in the view model blanks the
        // text.
        viewModel.displayStartDate.observe(viewLifecycleOwner) {
            it?.let { selectedStartDate ->
                binding.filterTransactionStartDateTV.text =
                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(
                        selectedStartDate
                    )
            } ?: run {
                binding.filterTransactionStartDateTV.text = null
            }
        }
    }

    private fun subscribeObserverEndDate() {
        // Same handling as the start date, for the end label.
        viewModel.displayEndDate.observe(viewLifecycleOwner) {
            it?.let { selectedEndDate ->
                binding.filterTransactionEndDateTV.text =
                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(
                        selectedEndDate
                    )
            } ?: run {
                binding.filterTransactionEndDateTV.text = null
            }
        }
    }

    private fun showDatePickerFromDate() {
        // Opens on the view model's suggested start date, or on the current time when it has none.
        val dateTimeMillis = viewModel.dateToShowFromDate ?: Date().time
        // Hides the soft keyboard, for example one opened by the voucher field, before the picker
        // appears.
        activity?.apply {
            currentFocus?.let {
                KeyboardHelper.setImeVisibility(it, false)
            }
        }
        val date = CivilDate()
        date.setTimeInMillis(dateTimeMillis)
        // This calendar serves only the year bounds below. In Persian mode it is converted first,
        // so the bounds are computed in the app's calendar type.
        val selectedDate = Calendar().apply {
            setUpGregorian(date.year, date.month, date.dayOfMonth)
        }
        if (ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN) {
            selectedDate.convertToPersian()
        }
        val datePicker = DatePicker(
            requireContext()
        )
        datePicker.setTimeEnable(false)
        // A year of 1400 gives a range of 1300 to 1500.
        datePicker.setMinYear(selectedDate.year - 100)
        datePicker.setMaxYear(selectedDate.year + 100)
        datePicker.show(
            date.timeInMillis,
        ) {
            // datePicker.time is read inside the callback, so it carries the value the picker
            // reports at that point.
            viewModel.setStartDate(datePicker.time)
        }
    }

    private fun showDatePickerToDate() {
        // Mirrors showDatePickerFromDate, but starts from dateToShowToDate and reports to
        // setEndDate.
        val dateTimeMillis = viewModel.dateToShowToDate ?: Date().time

        activity?.apply {
            currentFocus?.let {
                KeyboardHelper.setImeVisibility(it, false)
            }
        }
        val date = CivilDate()
        date.setTimeInMillis(dateTimeMillis)
        val selectedDate = Calendar().apply {
            setUpGregorian(date.year, date.month, date.dayOfMonth)
        }
        if (ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN) {
            selectedDate.convertToPersian()
        }
        val datePicker = DatePicker(
            requireContext()
        )
        datePicker.setTimeEnable(false)
        datePicker.setMinYear(selectedDate.year - 100)
        datePicker.setMaxYear(selectedDate.year + 100)
        datePicker.show(
            date.timeInMillis
        ) {
            viewModel.setEndDate(datePicker.time)
        }
    }
}
