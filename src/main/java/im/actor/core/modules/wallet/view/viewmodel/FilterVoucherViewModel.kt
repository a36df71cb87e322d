/*
 * Holds the voucher filter being edited and turns it into a list of chips. One FilterVoucherField
 * lives in filterField, and the select and set methods change it in place, which does not notify
 * observers. filterModelVoucherList is therefore rebuilt only when applyFilter, removeFilter or
 * setFilterField put a value back into the LiveData. initialValue must run first, since every edit
 * method does nothing while filterField is null. Period dates are mirrored in the display LiveData
 * and checked by applyFilter before the filter is handed back.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import im.actor.sdk.R
import im.actor.sdk.util.DateUtils

import java.util.Date

class FilterVoucherViewModel : ViewModel() {
    companion object {
        const val KEY_FILTER_FIELD = "KEY_FILTER_FIELD"
    }

    private val _filterField = MutableLiveData<FilterVoucherField>()
    /**
     * String resource id of the first failed period check, set by validation.
     */
    private val _validationError = MutableLiveData<Int>()
    /**
     * Dates shown in the period picker. They are set by setStartDate and setEndDate and cleared to
     * null when a preset range is checked, so they can differ from the model's own dates.
     */
    private val _displayStartDate = MutableLiveData<Long>()
    private val _displayEndDate = MutableLiveData<Long>()
    /**
     * Whether the period picker shows; it starts hidden, follows selectPeriod's isChecked, and is
     * hidden again by any checked preset.
     */
    private val _isVisiblePeriodContainer = MutableLiveData(false)

    /**
     * Chips come in a fixed order: date, name, reference, then clear-all only if at least one of
     * those was added, and edit always last. Example: only name "abc" gives
     * [NameFilterVoucher(abc), ClearAllFilter, EditFilter], and an empty field gives [EditFilter].
     */
    val filterModelVoucherList: LiveData<List<FilterTypeVoucher>> =
        _filterField.map {
            mutableListOf<FilterTypeVoucher>().apply {
                it.durationFilterModel?.let { durationFilterModel ->
                    add(FilterTypeVoucher.DateFilterVoucher(durationFilterModel))
                }
                it.name?.let { name -> add(FilterTypeVoucher.NameFilterVoucher(name)) }
                it.reference?.let { reference -> add(FilterTypeVoucher.ReferenceFilterVoucher(reference)) }
                if (isNotEmpty()) {
                    add(FilterTypeVoucher.ClearAllFilter)
                }
                add(FilterTypeVoucher.EditFilter)
            }.toList()
        }

    /**
     * Only fills an empty LiveData, so a field restored through setFilterField before this call is
     * not overwritten.
     */
    fun initialValue() {
        if (_filterField.value == null) {
            _filterField.value = FilterVoucherField()
        }
    }

    /**
     * Today runs from the start of the day to its end. Checking it clears the shown period dates
     * and hides the period picker; unchecking only drops the date filter.
     */
    fun selectToday(isChecked: Boolean) {
        _filterField.value?.durationFilterModel =
            if (isChecked) DurationFilterModel(DateFilterType.TODAY, DateUtils.getDay(Date().time).startDate, DateUtils.getDay(Date().time).endDate) else null
        if (isChecked) {
            _displayStartDate.value = null
            _displayEndDate.value = null
            _isVisiblePeriodContainer.value = false
        }
    }

    /**
     * Same as selectToday but with the range from DateUtils.getWeek; unchecking clears the date
     * filter whatever its type.
     */
    fun selectRecentWeek(isChecked: Boolean) {
        _filterField.value?.durationFilterModel =
            if (isChecked) DurationFilterModel(DateFilterType.RECENT_WEEK, DateUtils.getWeek(Date().time).startDate, DateUtils.getWeek(Date().time).endDate) else null
        if (isChecked) {
            _displayStartDate.value = null
            _displayEndDate.value = null
            _isVisiblePeriodContainer.value = false
        }

    }

    /**
     * Same pattern with the range from DateUtils.getMonth.
     */
    fun selectRecentMonth(isChecked: Boolean) {
        _filterField.value?.durationFilterModel =
            if (isChecked) DurationFilterModel(DateFilterType.RECENT_MONTH, DateUtils.getMonth(Date().time).startDate, DateUtils.getMonth(Date().time).endDate) else null
        if (isChecked) {
            _displayStartDate.value = null
            _displayEndDate.value = null
            _isVisiblePeriodContainer.value = false
        }

    }

    /**
     * isChecked adds or removes the period filter and shows or hides the picker. An existing TODAY
     * model with isPassedFilterField true becomes PERIOD with its dates cleared, while an existing
     * PERIOD model keeps its dates. With no model, a new PERIOD model starts with null dates, or
     * with DurationFilterModel's defaults when isPassedFilterField is true.
     */
    fun selectPeriod(isChecked: Boolean, isPassedFilterField: Boolean) {
        // Reuse the existing model; dates are kept only when a period was already passed in
        _filterField.value?.durationFilterModel?.let {
            if (isChecked) {
                if (!isPassedFilterField) {
                    it.startDate = null
                    it.endDate = null
                } else if (it.dateFilterType != DateFilterType.PERIOD) {
                    it.startDate = null
                    it.endDate = null
                }

                it.dateFilterType = DateFilterType.PERIOD
            } else _filterField.value?.durationFilterModel = null

            _isVisiblePeriodContainer.value = isChecked
            // Returning skips the branch below, which would otherwise replace the reused model.
            return
        }

        _filterField.value?.durationFilterModel =
            if (isChecked)
                if (!isPassedFilterField) DurationFilterModel(DateFilterType.PERIOD, null, null)
                else DurationFilterModel(DateFilterType.PERIOD)
            else
                null
        _isVisiblePeriodContainer.value = isChecked
    }

    /**
     * Writes into whatever model exists, even a TODAY or week one, without changing its type. A
     * PERIOD model holding just this start date is created only when no model exists, and the
     * display value is updated in both cases.
     */
    fun setStartDate(value: Long) {
        _filterField.value?.durationFilterModel?.let {
            it.startDate = value
        } ?: let {
            _filterField.value?.durationFilterModel = DurationFilterModel(DateFilterType.PERIOD, value)
        }
        _displayStartDate.value = value
    }

    /**
     * Mirror of setStartDate for the end date.
     */
    fun setEndDate(value: Long) {
        _filterField.value?.durationFilterModel?.let {
            it.endDate = value
        } ?: let {
            _filterField.value?.durationFilterModel = DurationFilterModel(DateFilterType.PERIOD, endDate = value)
        }
        _displayEndDate.value = value
    }

    /**
     * Only PERIOD filters are checked, in this order: missing start, missing end, start after end.
     * The first failure sets its message and stops, and equal dates pass. Example: start 200 and
     * end 100 give the date range error, while other filter types always pass.
     */
    private fun validation(): Boolean {
        _filterField.value?.durationFilterModel?.let {
            if (it.dateFilterType == DateFilterType.PERIOD) {
                if (it.startDate == null) {
                    _validationError.value = R.string.wallet_voucher_validation_error_empty_from_date
                    return false
                }
                if (it.endDate == null) {
                    _validationError.value = R.string.wallet_voucher_validation_error_empty_to_date
                    return false
                }
                // Both dates were shown to be non-null by the checks just above.
                if (it.startDate!! > it.endDate!!) {
                    _validationError.value = R.string.wallet_voucher_validation_error_date_range
                    return false
                }
            }
        }

        return true
    }

    /**
     * Assigns the same instance back so the LiveData emits again and the chip list is rebuilt
     * after in-place edits.
     */
    private fun refreshFilterField() {
        _filterField.value?.let {
            _filterField.value = it
        }
    }

    /**
     * Empty text becomes null so no chip is made for it. Name and reference are stored before
     * validation, so they stay on the field even when a failed period check returns null. On
     * success the same instance held by filterField is returned.
     */
    fun applyFilter(name: String, reference: String): FilterVoucherField? {
        _filterField.value?.name = name.ifEmpty { null }
        _filterField.value?.reference = reference.ifEmpty { null }
        return if (validation()) {
            refreshFilterField()
            _filterField.value
        } else null
    }

    /**
     * Data-class equality skips re-emitting a field equal to the current one.
     */
    fun setFilterField(value: FilterVoucherField) {
        if (value != _filterField.value) {
            _filterField.value = value
        }
    }

    /**
     * EditFilter changes nothing but still re-emits, and ClearAllFilter swaps in a fresh empty
     * field rather than nulling each criterion.
     */
    fun removeFilter(filter: FilterTypeVoucher) {
        when (filter) {
            is FilterTypeVoucher.NameFilterVoucher -> _filterField.value?.name = null
            is FilterTypeVoucher.ReferenceFilterVoucher -> _filterField.value?.reference = null
            is FilterTypeVoucher.DateFilterVoucher -> _filterField.value?.durationFilterModel = null
            is FilterTypeVoucher.ClearAllFilter -> _filterField.value = FilterVoucherField()
            else -> Unit
        }
        refreshFilterField()
    }

    /**
     * These getters hand out the mutable LiveData itself, so callers can also write to it.
     */
    val displayEndDate: MutableLiveData<Long>
        get() = _displayEndDate

    val displayStartDate: MutableLiveData<Long>
        get() = _displayStartDate

    val filterField: MutableLiveData<FilterVoucherField>
        get() = _filterField

    val validationError: MutableLiveData<Int>
        get() = _validationError

    val isVisiblePeriodContainer: MutableLiveData<Boolean>
        get() = _isVisiblePeriodContainer

    /**
     * These read the filter model, not the display LiveData, so they still return a preset's range
     * after a checked preset has cleared the display dates.
     */
    val dateToShowFromDate: Long?
        get() = _filterField.value?.durationFilterModel?.startDate

    val dateToShowToDate: Long?
        get() = _filterField.value?.durationFilterModel?.endDate
}
