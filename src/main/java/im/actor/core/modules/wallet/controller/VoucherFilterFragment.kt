/*
 * Shows a bottom sheet where the user filters vouchers by a date range (today, recent week, recent
 * month or a custom period), a name and a reference. A filter passed to create is read in onCreate
 * and handed to FilterVoucherViewModel in init. The view model's LiveData then drives the
 * checkboxes, text fields, date labels and period container. A checkbox change reaches the view
 * model only when a touch came before it, so programmatic checks made by observers or by the
 * one-at-a-time rule are not sent back. On Done the view model builds the result, which is posted
 * to the parent fragment manager before the sheet closes.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.wallet.view.viewmodel.DateFilterType
import im.actor.core.modules.wallet.view.viewmodel.FilterVoucherField
import im.actor.core.modules.wallet.view.viewmodel.FilterVoucherViewModel
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.databinding.FragmentVoucherFilterBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DatePicker
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.view.FullBottomSheetFragment
import java.util.Date

class VoucherFilterFragment : FullBottomSheetFragment<FragmentVoucherFilterBinding>() {

    companion object {
        /**
         * With a null field no arguments bundle is set, so passedFilterField stays null and init
         * falls back to initialValue(). Otherwise the copy is stored under PARAM_1, the key
         * onCreate reads back.
         */
        fun create(filterVoucherField: FilterVoucherField? = null) =
            VoucherFilterFragment().apply {
                arguments = filterVoucherField?.copy()?.let {
                    Bundle().apply {
                        putParcelable("PARAM_1", it)
                    }
                }
            }
    }

    /**
     * Non-null means an existing filter is being edited. It decides whether filterField is
     * observed and is passed to selectPeriod as its second argument.
     */
    private var passedFilterField: FilterVoucherField? = null
    private lateinit var viewModel: FilterVoucherViewModel

    // Set on touch so that only user-driven check changes reach the view model
    private var isTouchToday = false
    private var isTouchWeek = false
    private var isTouchMonth = false
    private var isTouchPeriod = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so the value is ready before init runs from onViewCreated.
        passedFilterField = arguments?.getParcelable("PARAM_1")
    }

    /**
     * attachToRoot is false because the fragment adds the returned root view to the container
     * itself.
     */
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        FragmentVoucherFilterBinding.inflate(layoutInflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        binding.voucherFilterDoneBT.setOnClickListener { next() }
        binding.voucherFilterCancelBT.setOnClickListener { dismiss() }

        binding.voucherFilterTitleTV.typeface = Fonts.bold()
        binding.filterVoucherDateLabelTV.typeface = Fonts.bold()
        binding.filterVoucherNameLabelTV.typeface = Fonts.bold()
        binding.filterVoucherReferenceLabelTV.typeface = Fonts.bold()

        // Scoped to this fragment, so the state lives as long as this sheet and is not shared with
        // the parent.
        viewModel = ViewModelProvider(this)[FilterVoucherViewModel::class.java]

        // Only the seeded path observes filterField, which restores the passed filter into the
        // views. Without a passed filter the view model sets up its own starting values.
        passedFilterField?.run {
            viewModel.setFilterField(this)
            subscribeObserverFilterField()
        } ?: viewModel.initialValue()

        binding.filterVoucherContainerStartDateLL.setOnClickListener { showDatePickerFromDate() }
        binding.filterVoucherContainerEndDateLL.setOnClickListener { showDatePickerToDate() }
        // Each touch listener returns false so the touch still reaches the checkbox and toggles
        // it. The flag only marks the check change that follows as user-driven.
        binding.filterVoucherTodayCB.setOnTouchListener { _, _ ->
            isTouchToday = true
            false
        }
        binding.filterVoucherRecentWeekCB.setOnTouchListener { _, _ ->
            isTouchWeek = true
            false
        }
        binding.filterVoucherRecentMonthCB.setOnTouchListener { _, _ ->
            isTouchMonth = true
            false
        }
        binding.filterVoucherPeriodCB.setOnTouchListener { _, _ ->
            isTouchPeriod = true
            false
        }
        // Checking one box unchecks the other three, and those unchecks fire their own listeners
        // with their touch flags false. For example, tapping Week while Today is checked sets
        // isTouchWeek, and Week's listener unchecks Today, Month and Period. Today's listener then
        // stays silent, so selectRecentWeek(true) is the only call, and the flag is reset
        // afterwards.
        binding.filterVoucherTodayCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.filterVoucherRecentWeekCB.isChecked = false
                binding.filterVoucherRecentMonthCB.isChecked = false
                binding.filterVoucherPeriodCB.isChecked = false
            }
            if (isTouchToday) {
                viewModel.selectToday(isChecked)
                isTouchToday = false
            }
        }
        binding.filterVoucherRecentWeekCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.filterVoucherTodayCB.isChecked = false
                binding.filterVoucherRecentMonthCB.isChecked = false
                binding.filterVoucherPeriodCB.isChecked = false
            }
            if (isTouchWeek) {
                viewModel.selectRecentWeek(isChecked)
                isTouchWeek = false
            }
        }
        binding.filterVoucherRecentMonthCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.filterVoucherTodayCB.isChecked = false
                binding.filterVoucherRecentWeekCB.isChecked = false
                binding.filterVoucherPeriodCB.isChecked = false
            }
            if (isTouchMonth) {
                viewModel.selectRecentMonth(isChecked)
                isTouchMonth = false
            }
        }
        binding.filterVoucherPeriodCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.filterVoucherTodayCB.isChecked = false
                binding.filterVoucherRecentWeekCB.isChecked = false
                binding.filterVoucherRecentMonthCB.isChecked = false
            }
            if (isTouchPeriod) {
                // The second argument tells the view model whether an existing filter is being
                // edited.
                viewModel.selectPeriod(isChecked, passedFilterField != null)
                isTouchPeriod = false
            }
        }

        // LiveData delivers values only once the view lifecycle is started, which comes after
        // onViewCreated. By then all check listeners above are attached, including for the
        // filterField observer subscribed earlier.
        subscribeObserverIsVisiblePeriodContainer()
        subscribeObserverValidationError()
        subscribeObserverStartDate()
        subscribeObserverEndDate()
    }

    /**
     * The name and reference are trimmed before validation. A null result from applyFilter leaves
     * the sheet open. A non-null field is posted under KEY_FILTER_FIELD for the
     * VOUCHER_FILTER_REQUEST_CODE result listener, and then the sheet is dismissed.
     */
    private fun next() {
        viewModel.applyFilter(
            binding.filterVoucherNameET.text.toString().trim(),
            binding.filterVoucherReferenceET.text.toString().trim()
        )?.run {
            val bundle = Bundle()
            bundle.putParcelable("KEY_FILTER_FIELD", this)
            parentFragmentManager.setFragmentResult("VOUCHER_FILTER_REQUEST_CODE", bundle)
            dismiss()
        }
    }

    private fun subscribeObserverIsVisiblePeriodContainer() {
        // Null values are ignored, leaving the container's visibility as it was.
        viewModel.isVisiblePeriodContainer.observe(viewLifecycleOwner) { nullableIsVisiblePeriodContainer ->
            nullableIsVisiblePeriodContainer?.let { isVisiblePeriodContainer ->
                binding.filterVoucherContainerPeriodCL.visibility =
                    if (isVisiblePeriodContainer) View.VISIBLE else View.GONE
            }
        }
    }

    private fun subscribeObserverValidationError() {
        // A null value shows nothing; any other value is shown as a toast.
        viewModel.validationError.observe(viewLifecycleOwner) {
            it?.let { toast(it) }
        }
    }

    private fun subscribeObserverFilterField() {
        // Checking a box here runs the one-at-a-time rule but is not forwarded, except for PERIOD.
        // There isTouchPeriod is set first, so the check becomes selectPeriod(true, true), since a
        // passed filter always exists on this path.
        viewModel.filterField.observe(viewLifecycleOwner) { field ->
            when (field.durationFilterModel?.dateFilterType) {
                DateFilterType.TODAY -> {
                    binding.filterVoucherTodayCB.isChecked = true
                }
                DateFilterType.RECENT_WEEK -> {
                    binding.filterVoucherRecentWeekCB.isChecked = true
                }
                DateFilterType.RECENT_MONTH -> {
                    binding.filterVoucherRecentMonthCB.isChecked = true
                }
                DateFilterType.PERIOD -> {
                    isTouchPeriod = true
                    binding.filterVoucherPeriodCB.isChecked = true
                    // Both date labels are filled only when start and end are both present.
                    if (field.durationFilterModel?.startDate != null && field.durationFilterModel?.endDate != null) {
                        binding.filterVoucherStartDateTV.text =
                            ActorSDKMessenger.messenger().formatter.formatDateGeneric(field.durationFilterModel?.startDate!!)
                        binding.filterVoucherEndDateTV.text =
                            ActorSDKMessenger.messenger().formatter
                                .formatDateGeneric(field.durationFilterModel?.endDate!!)
                    }
                }
                else -> Unit
            }

            // Empty or null values leave the fields untouched instead of clearing text already
            // typed.
            if (!field.name.isNullOrEmpty()) {
                binding.filterVoucherNameET.setText(field.name)
            }
            if (!field.reference.isNullOrEmpty()) {
                binding.filterVoucherReferenceET.setText(field.reference)
            }
        }
    }

    private fun subscribeObserverStartDate() {
        // A null date clears the label, so a reset in the view model empties the visible start
        // date.
        viewModel.displayStartDate.observe(viewLifecycleOwner) { nullableDate ->
            nullableDate?.run {
                binding.filterVoucherStartDateTV.text =
                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(this)
            } ?: let { binding.filterVoucherStartDateTV.text = null }
        }
    }

    private fun subscribeObserverEndDate() {
        viewModel.displayEndDate.observe(viewLifecycleOwner) { nullableDate ->
            nullableDate?.run {
                binding.filterVoucherEndDateTV.text =
                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(this)
            } ?: let { binding.filterVoucherEndDateTV.text = null }
        }
    }

    /**
     * The picker opens at the view model's remembered start date, or at the current time if none
     * is remembered. The keyboard is hidden first so it does not cover the dialog.
     */
    private fun showDatePickerFromDate() {
        val date = viewModel.dateToShowFromDate ?: Date().time
        activity?.currentFocus?.run {
            KeyboardHelper.setImeVisibility(this, false)
        }
        val civilDate = CivilDate()
        civilDate.timeInMillis = date
        val calendar = Calendar()
        // The Gregorian day is converted to Persian when the app uses that calendar, so the year
        // bounds below are in the picker's own calendar. A year of 1400 allows 1300 to 1500.
        calendar.setUpGregorian(civilDate.year, civilDate.month, civilDate.dayOfMonth)
        if (ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN)
            calendar.convertToPersian()
        val datePicker = DatePicker(requireContext())
        datePicker.setTimeEnable(false)
        datePicker.setMinYear(calendar.year - 100)
        datePicker.setMaxYear(calendar.year + 100)
        // The chosen value is read from datePicker.time inside the callback and passed to
        // setStartDate.
        datePicker.show(civilDate.timeInMillis) {
            viewModel.setStartDate(datePicker.time)
        }
    }

    /**
     * Same flow as showDatePickerFromDate, but it starts from dateToShowToDate and sends the
     * choice to setEndDate.
     */
    private fun showDatePickerToDate() {
        val date = viewModel.dateToShowToDate ?: Date().time
        activity?.currentFocus?.run {
            KeyboardHelper.setImeVisibility(this, false)
        }
        val civilDate = CivilDate()
        civilDate.timeInMillis = date
        val calendar = Calendar()
        calendar.setUpGregorian(civilDate.year, civilDate.month, civilDate.dayOfMonth)
        if (ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN)
            calendar.convertToPersian()
        val datePicker = DatePicker(requireContext())
        datePicker.setTimeEnable(false)
        datePicker.setMinYear(calendar.year - 100)
        datePicker.setMaxYear(calendar.year + 100)
        datePicker.show(civilDate.timeInMillis) {
            viewModel.setEndDate(datePicker.time)
        }
    }
}
