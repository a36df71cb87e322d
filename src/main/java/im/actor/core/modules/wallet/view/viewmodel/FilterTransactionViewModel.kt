/*
 * Holds the state of a wallet transaction filter screen as one mutable FilterTransactionField in a
 * LiveData, with extra LiveData for the custom period dates, the period container's visibility and
 * a validation message id. The select methods and the date setters change that object in place and
 * do not post a new value. Observers of filterField and filterModelVoucherList see those changes
 * only when applyFilter or removeFilter sends the same object again through refreshFilterField.
 * initialValue or setFilterField must run first, because every mutator does nothing while the
 * field is null.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import im.actor.sdk.R
import im.actor.sdk.util.DateUtils
import java.util.Date

class FilterTransactionViewModel : ViewModel() {

    /**
     * The single filter object every method edits; its lists and duration model are changed in
     * place, so a plain field change notifies no observer.
     */
    private val _filterField: MutableLiveData<FilterTransactionField> = MutableLiveData()
    val filterField: MutableLiveData<FilterTransactionField> get() = _filterField

    /**
     * Holds a string resource id that only validation() sets, and only when validation fails;
     * nothing here clears it.
     */
    private val _validationError: MutableLiveData<Int> = MutableLiveData()
    val validationError: MutableLiveData<Int> get() = _validationError

    /**
     * Shows the start chosen through setStartDate; a checked preset period (today, week, month)
     * resets it to null.
     */
    private val _displayStartDate: MutableLiveData<Long?> = MutableLiveData()
    val displayStartDate: MutableLiveData<Long?> get() = _displayStartDate

    private val _displayEndDate: MutableLiveData<Long?> = MutableLiveData()
    val displayEndDate: MutableLiveData<Long?> get() = _displayEndDate

    /**
     * True while the custom period is checked; selectPeriod sets it and the preset selectors hide
     * it.
     */
    private val _isVisiblePeriodContainer: MutableLiveData<Boolean> = MutableLiveData(false)
    val isVisiblePeriodContainer: MutableLiveData<Boolean> get() = _isVisiblePeriodContainer

    /**
     * Rebuilds the chip list on each emission of _filterField in this order: type chips, a date
     * chip, a voucher chip, ClearAllFilter only if at least one chip was added, and EditFilter
     * always last. Example: types [WITHDRAW, RECEIVE], no duration, voucher "12" gives
     * [TypeFilter(WITHDRAW), TypeFilter(RECEIVE), NumberVoucherFilter("12"), ClearAllFilter,
     * EditFilter]; an empty field gives just [EditFilter].
     */
    val filterModelVoucherList: LiveData<List<FilterTypeTransaction>> =
        _filterField.map {
            val result = mutableListOf<FilterTypeTransaction>()
            if (it.transactionTypes.isNullOrEmpty().not()) {
                // map is used only for its side effects; chips follow the stored order, and any
                // type other than RECEIVE or WITHDRAW adds no chip.
                it.transactionTypes?.map { trx ->
                    if (trx == TransactionType.RECEIVE) {
                        result.add(FilterTypeTransaction.TypeFilter(TransactionType.RECEIVE))
                    } else if (trx == TransactionType.WITHDRAW) {
                        result.add(FilterTypeTransaction.TypeFilter(TransactionType.WITHDRAW))
                    }
                }
            }
            // A freshly checked period whose dates are still null still adds a date chip.
            it.durationFilterModel?.let { dfm ->
                result.add(FilterTypeTransaction.DateFilter(dfm))
            }
            if (it.voucherNumber.orEmpty().isEmpty().not()) {
                result.add(FilterTypeTransaction.NumberVoucherFilter(it.voucherNumber.orEmpty()))
            }
            if (result.isNotEmpty()) {
                result.add(FilterTypeTransaction.ClearAllFilter)
            }
            result.add(FilterTypeTransaction.EditFilter)
            result.toList()
        }


    /**
     * Reads the current value directly, so it is null before initialValue runs or when no duration
     * is set.
     */
    val dateToShowFromDate: Long? get() = _filterField.value?.durationFilterModel?.startDate

    val dateToShowToDate: Long? get() = _filterField.value?.durationFilterModel?.endDate

    /**
     * Creates the empty field only once, so a value given earlier through setFilterField is kept.
     */
    fun initialValue() {
        if (_filterField.value == null) {
            _filterField.value = FilterTransactionField()
        }
    }

    /**
     * Keeps transactionTypes and transactionTypeValues in step: checking adds RECEIVE plus all six
     * RECEIVE_LIST codes once, and unchecking removes RECEIVE and every RECEIVE_LIST code. No
     * LiveData value is emitted.
     */
    fun selectReceiveType(isChecked: Boolean) {
        _filterField.value?.apply {
            if (isChecked) {
                // A null list means no type has been chosen yet, so the first check replaces both
                // lists outright.
                if (this.transactionTypes == null) {
                    this.transactionTypes = arrayListOf(TransactionType.RECEIVE)
                    this.transactionTypeValues = RECEIVE_LIST
                } else {
                    // The contains guard keeps a repeated check from duplicating the type and its
                    // codes.
                    if (this.transactionTypes?.contains(TransactionType.RECEIVE) == false) {
                        // Copies into new lists instead of adding to the stored ones, so a stored
                        // value that is the companion's read-only list is never changed.
                        val transaction = mutableListOf<TransactionType>()
                        transaction.addAll(this.transactionTypes.orEmpty())
                        transaction.add(TransactionType.RECEIVE)
                        this.transactionTypes = transaction

                        val values = mutableListOf<String>()
                        values.addAll(this.transactionTypeValues.orEmpty())
                        values.addAll(RECEIVE_LIST)
                        this.transactionTypeValues = values
                    }
                }
            } else {
                // Unchecking leaves empty, non-null lists, and filterModelVoucherList treats those
                // the same as null.
                if (this.transactionTypes != null) {
                    /** remove transaction type */
                    val transaction = mutableListOf<TransactionType>()
                    transaction.addAll(this.transactionTypes.orEmpty())
                    transaction.remove(TransactionType.RECEIVE)
                    this.transactionTypes = transaction

                    /** remove value */
                    val values = mutableListOf<String>()
                    values.addAll(this.transactionTypeValues.orEmpty())
                    values.removeAll(RECEIVE_LIST)
                    this.transactionTypeValues = values
                }
            }
        }
    }

    /**
     * Mirrors selectReceiveType for WITHDRAW and WITHDRAW_LIST.
     */
    fun selectWithdrawType(isChecked: Boolean) {
        _filterField.value?.apply {
            if (isChecked) {
                if (this.transactionTypes == null) {
                    this.transactionTypes = arrayListOf(TransactionType.WITHDRAW)
                    this.transactionTypeValues = WITHDRAW_LIST
                } else {
                    if (this.transactionTypes?.contains(TransactionType.WITHDRAW) == false) {
                        val transaction = mutableListOf<TransactionType>()
                        transaction.addAll(this.transactionTypes.orEmpty())
                        transaction.add(TransactionType.WITHDRAW)
                        this.transactionTypes = transaction

                        val values = mutableListOf<String>()
                        values.addAll(this.transactionTypeValues.orEmpty())
                        values.addAll(WITHDRAW_LIST)
                        this.transactionTypeValues = values
                    }
                }
            } else {
                if (this.transactionTypes != null) {
                    /** remove transaction type */
                    val transaction = mutableListOf<TransactionType>()
                    transaction.addAll(this.transactionTypes.orEmpty())
                    transaction.remove(TransactionType.WITHDRAW)
                    this.transactionTypes = transaction

                    /** remove value */
                    val values = mutableListOf<String>()
                    values.addAll(this.transactionTypeValues.orEmpty())
                    values.removeAll(WITHDRAW_LIST)
                    this.transactionTypeValues = values
                }
            }
        }
    }


    /**
     * Checking replaces any existing duration with today's bounds from DateUtils.getDay, computed
     * at call time. Unchecking clears the duration whatever type it holds.
     */
    fun selectToday(isChecked: Boolean) {
        _filterField.value?.apply {
            // From the start of today to its end.
            this.durationFilterModel = if (isChecked) {
                DurationFilterModel(
                    dateFilterType = DateFilterType.TODAY,
                    startDate = DateUtils.getDay(Date().time).startDate,
                    endDate = DateUtils.getDay(Date().time).endDate
                )
            } else {
                null
            }
        }

        /** reset when other selected period selected */
        if (isChecked) {
            // A checked preset drops the custom period's displayed dates and hides its container;
            // unchecking leaves them as they are.
            _displayStartDate.value = null
            _displayEndDate.value = null
            _isVisiblePeriodContainer.value = false
        }
    }

    /**
     * Same as selectToday, using RECENT_WEEK and the bounds from DateUtils.getWeek.
     */
    fun selectRecentWeek(isChecked: Boolean) {
        _filterField.value?.apply {
            this.durationFilterModel = if (isChecked) {
                DurationFilterModel(
                    dateFilterType = DateFilterType.RECENT_WEEK,
                    startDate = DateUtils.getWeek(Date().time).startDate,
                    endDate = DateUtils.getWeek(Date().time).endDate
                )
            } else {
                null
            }
        }

        /** reset when other selected period selected */
        if (isChecked) {
            _displayStartDate.value = null
            _displayEndDate.value = null
            _isVisiblePeriodContainer.value = false
        }
    }

    /**
     * Same as selectToday, using RECENT_MONTH and the bounds from DateUtils.getMonth.
     */
    fun selectRecentMonth(isChecked: Boolean) {
        _filterField.value?.apply {
            this.durationFilterModel = if (isChecked) {
                DurationFilterModel(
                    dateFilterType = DateFilterType.RECENT_MONTH,
                    startDate = DateUtils.getMonth(Date().time).startDate,
                    endDate = DateUtils.getMonth(Date().time).endDate
                )
            } else {
                null
            }
        }

        /** reset when other selected period selected */
        if (isChecked) {
            _displayStartDate.value = null
            _displayEndDate.value = null
            _isVisiblePeriodContainer.value = false
        }
    }

    /**
     * If a model already exists, an unchecked period drops it. A checked period keeps the old
     * dates only when isPassedFilterField is set and the type was already PERIOD.
     */
    fun selectPeriod(isChecked: Boolean, isPassedFilterField: Boolean) {
        _filterField.value?.apply {
            // Reuses the existing object, so a preset's model is turned into PERIOD in place.
            // Example: a RECENT_WEEK model with isPassedFilterField true still has its dates
            // nulled because its type was not PERIOD, while a PERIOD model keeps its dates.
            if (this.durationFilterModel != null) {
                if (isChecked) {
                    if (isPassedFilterField.not()) {
                        this.durationFilterModel?.startDate = null
                        this.durationFilterModel?.endDate = null
                    } else {
                        if (this.durationFilterModel?.dateFilterType != DateFilterType.PERIOD) {
                            this.durationFilterModel?.startDate = null
                            this.durationFilterModel?.endDate = null
                        }
                    }
                    this.durationFilterModel?.dateFilterType = DateFilterType.PERIOD
                } else {
                    this.durationFilterModel = null
                }
                // Returns early so the creation branch below cannot overwrite the model just
                // converted.
                _isVisiblePeriodContainer.value = isChecked
                return
            }
            // With no model, both checked branches build a PERIOD model; the second leaves the
            // dates to DurationFilterModel's defaults.
            this.durationFilterModel = if (isChecked) {
                if (isPassedFilterField.not()) {
                    DurationFilterModel(
                        dateFilterType = DateFilterType.PERIOD,
                        startDate = null,
                        endDate = null
                    )
                } else {
                    DurationFilterModel(dateFilterType = DateFilterType.PERIOD)
                }
            } else {
                null
            }
        }
        // Runs even while _filterField is null, so the container can show with nothing stored.
        _isVisiblePeriodContainer.value = isChecked
    }

    /**
     * Sets the start on the current model whatever its type, or creates a PERIOD model holding
     * only the start. If the field is null nothing is stored, but the display value is still set.
     * Example: after selectToday, this changes the TODAY model's start while its type stays TODAY.
     */
    fun setStartDate(value: Long) {
        _filterField.value?.durationFilterModel?.let {
            it.startDate = value
        } ?: run {
            _filterField.value?.durationFilterModel = DurationFilterModel(
                dateFilterType = DateFilterType.PERIOD,
                startDate = value
            )
        }
        _displayStartDate.value = value
    }

    /**
     * Sets the end date the same way setStartDate sets the start.
     */
    fun setEndDate(value: Long) {
        _filterField.value?.durationFilterModel?.let {
            it.endDate = value
        } ?: run {
            _filterField.value?.durationFilterModel = DurationFilterModel(
                dateFilterType = DateFilterType.PERIOD,
                endDate = value
            )
        }
        _displayEndDate.value = value
    }

    /**
     * Checks only PERIOD models, in order: missing start, missing end, start after end. The first
     * failure sets its message id and returns false. Equal dates pass, and so do a missing model
     * or a preset type. Example: start 200 and end 100 fail with the range message.
     */
    private fun validation(): Boolean {
        _filterField.value?.durationFilterModel?.let {
            if (it.dateFilterType == DateFilterType.PERIOD) {
                if (it.startDate == null) {
                    _validationError.value = R.string.wallet_voucher_validation_error_empty_from_date
                    return false
                } else {
                    if (it.endDate == null) {
                        _validationError.value =
                            R.string.wallet_voucher_validation_error_empty_to_date
                        return false
                    } else {
                        // Both dates were checked for null just above.
                        if (it.startDate!! > it.endDate!!) {
                            _validationError.value =
                                R.string.wallet_voucher_validation_error_date_range
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Sends the same object again so LiveData dispatches it. This is how in-place edits reach
     * filterField observers and how filterModelVoucherList gets recomputed.
     */
    private fun refreshFilterField() {
        _filterField.value?.let {
            _filterField.value = it
        }
    }

    /**
     * Stores the voucher text, with empty turned into null, before validation. The text stays even
     * when validation fails and null is returned. On success observers are notified and the same
     * mutable instance is returned.
     */
    fun applyFilter(numberVoucher: String): FilterTransactionField? {
        _filterField.value?.apply {
            this.voucherNumber = numberVoucher.ifEmpty { null }
        }
        if (validation()) {
            refreshFilterField()
            return _filterField.value
        }
        return null
    }

    fun setFilterField(value: FilterTransactionField) {
        // != calls equals, so a value equal to the current one is not emitted again.
        if (value != _filterField.value) {
            _filterField.value = value
        }
    }

    /**
     * Each removal edits the field in place and then emits once through refreshFilterField. The
     * TypeFilter branch treats every type other than RECEIVE as WITHDRAW, and EditFilter changes
     * nothing but still emits.
     */
    fun removeFilter(filter: FilterTypeTransaction) {
        if (filter is FilterTypeTransaction.TypeFilter) {
            if (filter.value == TransactionType.RECEIVE) {
                /** remove transaction type */
                val transaction = mutableListOf<TransactionType>()
                transaction.addAll(_filterField.value?.transactionTypes.orEmpty())
                transaction.remove(TransactionType.RECEIVE)
                _filterField.value?.transactionTypes = transaction

                /** remove value */
                val values = mutableListOf<String>()
                values.addAll(_filterField.value?.transactionTypeValues.orEmpty())
                values.removeAll(RECEIVE_LIST)
                _filterField.value?.transactionTypeValues = values
            } else {
                /** remove transaction type */
                val transaction = mutableListOf<TransactionType>()
                transaction.addAll(_filterField.value?.transactionTypes.orEmpty())
                transaction.remove(TransactionType.WITHDRAW)
                _filterField.value?.transactionTypes = transaction

                /** remove value */
                val values = mutableListOf<String>()
                values.addAll(_filterField.value?.transactionTypeValues.orEmpty())
                values.removeAll(WITHDRAW_LIST)
                _filterField.value?.transactionTypeValues = values
            }
        } else if (filter is FilterTypeTransaction.DateFilter) {
            _filterField.value?.durationFilterModel = null
        } else if (filter is FilterTypeTransaction.NumberVoucherFilter) {
            _filterField.value?.voucherNumber = null
        } else if (filter is FilterTypeTransaction.ClearAllFilter) {
            // Puts in a new object, which emits here and again from the refresh below.
            _filterField.value = FilterTransactionField()
        }
        refreshFilterField()
    }

    companion object {
        const val KEY_FILTER_FIELD = "KEY_FILTER_FIELD"
        /**
         * Codes stored in transactionTypeValues while receive is chosen; they are always added and
         * removed as one block.
         */
        val RECEIVE_LIST = listOf("JID", "DPS", "RDP", "ICC", "INR", "CDP")
        val WITHDRAW_LIST = listOf("CWT", "FEE", "AIW", "WTD", "IWD", "RWD")
    }

}
