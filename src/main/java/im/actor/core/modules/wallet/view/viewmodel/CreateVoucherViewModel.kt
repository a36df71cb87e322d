/*
 * Collects and validates the form for creating a wallet voucher, keeping one mutable
 * InputCreateVoucher in LiveData that every setter writes into. The price mode (fixed, optional,
 * selective) and payment mode (one-time, unlimited, limited) are also held in LiveData, and they
 * decide which raw strings submit copies onto the input and which checks validate runs. The date
 * setters normalize a picked day and check it against the opposite bound already stored on the
 * input. Selective amounts build up in a separate list that submit copies into the input. A failed
 * check posts an ErrorType and returns null or false, while a successful submit clears the error
 * and returns the shared input object.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.sdk.R
import im.actor.sdk.util.DateUtils
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

class CreateVoucherViewModel: ViewModel() {

    companion object {
        /**
         * Both bounds are inclusive: an amount of exactly 1000 or exactly 500000000 passes every
         * range check in addSelectiveAmount and validate.
         */
        const val MIN_AMOUNT = 1000L
        const val MAX_AMOUNT = 500000000L
        /**
         * Used by getCurrencyCode only when the LiveData holds no input object at all; a currency
         * loaded from storage takes priority.
         */
        const val DEFAULT_CURRENCY_CODE = "IRR"
    }

    /**
     * submit returns this same instance, so any edit made after a successful submit also changes
     * the object the caller received.
     */
    private val _createVoucherInput = MutableLiveData<InputCreateVoucher?>()
    private val _priceType = MutableLiveData<PriceType>()
    private val _paymentType = MutableLiveData<PaymentType>()
    private val _validationError = MutableLiveData<ErrorType?>()
    /**
     * Each payment mode has its own start and end pair, and all of them start at the construction
     * time. Only setFromDate and setToDate write these fields, and changePaymentType does not
     * reset them. This lets the view restore the last picked dates per mode, even though the dates
     * on the input itself are cleared.
     */
    private var _fromDateOneTime: Long = Date().time
    private var _toDateOneTime: Long = Date().time
    private var _fromDateUnlimited: Long = Date().time
    private var _toDateUnlimited: Long = Date().time
    private var _fromDateLimited: Long = Date().time
    private var _toDateLimited: Long = Date().time
    /**
     * The list is changed in place. Observers therefore learn of changes only through
     * refreshSelectiveAmountList.
     */
    private var _selectiveAmountList: MutableLiveData<ArrayList<Long>?> = MutableLiveData()


    init {
        _createVoucherInput.value = InputCreateVoucher()
        _priceType.value = PriceType.FIXED
        _paymentType.value = PaymentType.ONETIME
        _selectiveAmountList.value = ArrayList()
        // The account number and currency are filled in asynchronously from the first stored
        // wallet account. Until that happens, or if no account is stored, they keep the input's
        // defaults, and validate rejects them when they are blank. The fields are written inside
        // the held object rather than by setting a new value, so observers of the input are not
        // notified.
        viewModelScope.launch {
            val dao = WalletStorage.getDatabase().walletAccountDao()
            val accList = dao.getAll()
            if (accList.isNotEmpty()) {
                _createVoucherInput.value?.currencyCode = accList[0].currencyCode
                _createVoucherInput.value?.accountNumber = accList[0].accountNumber
            }
        }
    }

    fun getCurrencyCode(): String {
        return _createVoucherInput.value?.currencyCode
            ?: DEFAULT_CURRENCY_CODE
    }

    /**
     * Copies the raw form strings that apply to the current price and payment modes onto the
     * shared input, then runs validate. Strings for the other modes are ignored.
     */
    fun submit(
        title: String,
        description: String,
        fixedPrice: String,
        minPrice: String,
        maxPrice: String,
        sumAmountTargetUnlimited: String,
        sumAmountTargetLimited: String,
        countPayment: String
    ): InputCreateVoucher? {

        _createVoucherInput.value?.apply {
            this.title = title
            this.description = description

            when (_priceType.value) {
                PriceType.OPTIONAL -> {
                    amounts = emptyList()
                    // An entry that is zero or cannot be parsed leaves the stored value unchanged.
                    // Right after changePriceType that value is null, so validate then reports the
                    // field as empty.
                    minPrice.toLongOrNull()?.let {
                        if (it != 0L)
                            minAmount = it
                    }
                    maxPrice.toLongOrNull()?.let {
                        if (it != 0L)
                            maxAmount = it
                    }
                }
                PriceType.SELECTIVE -> {
                    // The amounts come only from the list built by addSelectiveAmount, so the form
                    // strings play no part in selective mode.
                    amounts = _selectiveAmountList.value ?: emptyList()
                }
                PriceType.FIXED -> {
                    fixedPrice.toLongOrNull()?.let {
                        if (it != 0L)
                            amounts = listOf(it)
                    }
                }
                else -> {}
            }

            when (_paymentType.value) {
                PaymentType.LIMITED -> {
                    sumAmountTargetLimited.toLongOrNull()?.let {
                        if (it != 0L)
                            sumAmountTarget = it
                    }
                    countPayment.toLongOrNull()?.let {
                        if (it != 0L)
                            maximumUsage = it
                    }
                }
                PaymentType.UNLIMITED -> {
                    sumAmountTargetUnlimited.toLongOrNull()?.let {
                        if (it != 0L)
                            sumAmountTarget = it
                    }
                }
                PaymentType.ONETIME -> {
                    // A one-time voucher is always fixed to a single use, and no sum target is
                    // read for it.
                    maximumUsage = 1
                }
                else -> {}
            }
        }

        // On failure, the reason has already been posted to the validation LiveData by validate.
        return if (validate()) {
            _createVoucherInput.value
        } else
            null
    }

    /**
     * Stores and returns the start instant for the picked day, or returns null after posting a
     * date error. The result is checked against the stored end date before the single-argument day
     * comparison is made.
     */
    fun setFromDate(value: Long): Long? {
        val selectedDateCalender = Calendar.getInstance()
        selectedDateCalender.timeInMillis = value
        // This calendar starts at the current moment and takes only the year, month and day from
        // the picked value. As a result, its time of day is still the present clock time unless
        // the first branch below zeros it.
        val desiredDateCalender = Calendar.getInstance()
        desiredDateCalender.set(Calendar.YEAR, selectedDateCalender.get(Calendar.YEAR))
        desiredDateCalender.set(Calendar.MONTH, selectedDateCalender.get(Calendar.MONTH))
        desiredDateCalender.set(
            Calendar.DAY_OF_MONTH,
            selectedDateCalender.get(Calendar.DAY_OF_MONTH)
        )

        // The comparison is made by calendar day only, so a start date on the same day as the end
        // date is accepted.
        if (_createVoucherInput.value?.toEffectiveDate != null && DateUtils.compareYearMonthDay(
                value,
                _createVoucherInput.value?.toEffectiveDate!!
            ) == 1
        ) {
            _validationError.value =
                ErrorType.Date(R.string.wallet_voucher_validation_error_date_range)
            return null
        }

        return when (DateUtils.compareYearMonthDay(value)) {
            // A result of 1 pins the start to midnight of the picked day. Any result other than 1
            // or -1 keeps the current time of day instead. For example, picking the 10th at 14:30
            // gives the 10th at 14:30.
            1 -> {
                desiredDateCalender.set(Calendar.HOUR_OF_DAY, 0)
                desiredDateCalender.set(Calendar.MINUTE, 0)
                desiredDateCalender.set(Calendar.SECOND, 0)
                desiredDateCalender.set(Calendar.MILLISECOND, 0)
                val desiredDate = desiredDateCalender.timeInMillis

                when (_paymentType.value) {
                    PaymentType.ONETIME -> _fromDateOneTime = desiredDate
                    PaymentType.UNLIMITED -> _fromDateUnlimited = desiredDate
                    PaymentType.LIMITED -> _fromDateLimited = desiredDate
                    else -> {}
                }

                _createVoucherInput.value?.fromEffectiveDate = desiredDate
                desiredDate
            }
            -1 -> {
                _validationError.value =
                    ErrorType.Date(R.string.wallet_voucher_validation_error_start_date_after_current_date)
                return null
            }
            else -> {
                val desiredDate = desiredDateCalender.timeInMillis

                when (_paymentType.value) {
                    PaymentType.ONETIME -> _fromDateOneTime = desiredDate
                    PaymentType.UNLIMITED -> _fromDateUnlimited = desiredDate
                    PaymentType.LIMITED -> _fromDateLimited = desiredDate
                    else -> {}
                }

                _createVoucherInput.value?.fromEffectiveDate = desiredDate
                desiredDate
            }
        }

    }

    /**
     * Moves the picked day to its last millisecond, 23:59:59.999 in the default time zone, so that
     * the whole day is included. For example, noon on the 10th becomes 23:59:59.999 on the 10th. A
     * day earlier than the stored start is rejected with null, but the same day is allowed.
     */
    fun setToDate(value: Long): Long? {

        val desiredDateCalender = Calendar.getInstance()
        desiredDateCalender.timeInMillis = value
        desiredDateCalender.set(Calendar.HOUR_OF_DAY, 23)
        desiredDateCalender.set(Calendar.MINUTE, 59)
        desiredDateCalender.set(Calendar.SECOND, 59)
        desiredDateCalender.set(Calendar.MILLISECOND, 999)
        val desiredDate = desiredDateCalender.timeInMillis

        if (_createVoucherInput.value?.fromEffectiveDate != null && DateUtils.compareYearMonthDay(
                desiredDate,
                _createVoucherInput.value?.fromEffectiveDate!!
            ) == -1
        ) {
            _validationError.value =
                ErrorType.Date(R.string.wallet_voucher_validation_error_date_range)
            return null
        }

        when (_paymentType.value) {
            PaymentType.ONETIME -> _toDateOneTime = desiredDate
            PaymentType.UNLIMITED -> _toDateUnlimited = desiredDate
            PaymentType.LIMITED -> _toDateLimited = desiredDate
            else -> {}
        }

        _createVoucherInput.value?.toEffectiveDate = desiredDate
        return desiredDate
    }


    /**
     * Replaces the contents without any duplicate, count or bound checks, and without notifying
     * observers.
     */
    fun changeOrderSelectiveAmount(newList: List<Long>) {
        _selectiveAmountList.value?.clear()
        _selectiveAmountList.value?.addAll(newList)
    }

    /**
     * The checks run in this order: the limit of 10 entries, parsing, duplicates, then the bounds.
     * Only the first failure is reported. For example, "500" fails the lower bound and posts the
     * min-price error, while "abc" simply returns false.
     */
    fun addSelectiveAmount(value: String): Boolean {
        if (_selectiveAmountList.value != null && _selectiveAmountList.value!!.size >= 10) {
            _validationError.value = ErrorType.SelectivePrice(R.string.wallet_voucher_validation_error_selective_price_max_count)
            return false
        }

        val amount = value.toLongOrNull()

        // An entry that is blank, not a number, or zero is refused without posting any error.
        if (amount == null || amount == 0L)
            return false

        if (_selectiveAmountList.value == null)
            _selectiveAmountList.value = ArrayList()

        if (_selectiveAmountList.value!!.contains(amount)) {
            _validationError.value = ErrorType.SelectivePrice(R.string.wallet_voucher_validation_error_recurring_selective_price)
            return false
        }

        if (amount > MAX_AMOUNT) {
            _validationError.value = ErrorType.SelectivePrice(R.string.wallet_voucher_validation_error_max_price)
            return false
        } else if (amount < MIN_AMOUNT) {
            _validationError.value = ErrorType.SelectivePrice(R.string.wallet_voucher_validation_error_min_price)
            return false
        } else {
            _selectiveAmountList.value?.add(amount)
            refreshSelectiveAmountList()
            return true
        }
    }

    fun removeSelectiveAmount(item: Long) {
        _selectiveAmountList.value?.remove(item)
        refreshSelectiveAmountList()
    }

    /**
     * Setting the same instance again makes LiveData dispatch to observers, because the in-place
     * add and remove calls alone do not.
     */
    private fun refreshSelectiveAmountList() {
        _selectiveAmountList.value = _selectiveAmountList.value
    }

    /**
     * Clears every price field on the input but keeps the selective list. Switching back to
     * selective mode and submitting again therefore restores the earlier amounts.
     */
    fun changePriceType(value: PriceType) {
        _priceType.value = value
        _createVoucherInput.value?.minAmount = null
        _createVoucherInput.value?.maxAmount = null
        _createVoucherInput.value?.amounts = emptyList()
    }

    /**
     * Clears the dates, the sum target and the usage count on the input. The per-mode date fields
     * keep their last values.
     */
    fun changePaymentType(value: PaymentType) {
        _paymentType.value = value
        _createVoucherInput.value?.fromEffectiveDate = null
        _createVoucherInput.value?.toEffectiveDate = null
        _createVoucherInput.value?.sumAmountTarget = null
        _createVoucherInput.value?.maximumUsage = null
    }

    /**
     * The checks run in this order: title, price, usage, then account. The first failure posts its
     * error and stops the rest, so only one error is ever shown at a time.
     */
    private fun validate(): Boolean {
        _createVoucherInput.value?.apply {
            //Title validations
            if (title.isEmpty()) {
                _validationError.value = ErrorType.EmptyTitle(R.string.wallet_voucher_validation_error_empty)
                return false
            }

            //Price validations
            when (_priceType.value) {
                PriceType.OPTIONAL -> {
                    if (minAmount == null) {
                        _validationError.value = ErrorType.MinPrice(R.string.wallet_voucher_validation_error_empty)
                        return false
                    }

                    if (minAmount!! < MIN_AMOUNT) {
                        _validationError.value = ErrorType.MinPrice(R.string.wallet_voucher_validation_error_min_price)
                        return false
                    } else if (minAmount!! > MAX_AMOUNT) {
                        _validationError.value = ErrorType.MinPrice(R.string.wallet_voucher_validation_error_max_price)
                        return false
                    }

                    if (maxAmount == null) {
                        _validationError.value = ErrorType.MaxPrice(R.string.wallet_voucher_validation_error_empty)
                        return false
                    }

                    if (maxAmount!! < MIN_AMOUNT) {
                        _validationError.value = ErrorType.MaxPrice(R.string.wallet_voucher_validation_error_min_price)
                        return false
                    } else if (maxAmount!! > MAX_AMOUNT) {
                        _validationError.value = ErrorType.MaxPrice(R.string.wallet_voucher_validation_error_max_price)
                        return false
                    }

                    // A minimum equal to the maximum passes, and this contradiction is reported
                    // against the max field.
                    if (minAmount != null && minAmount!! > maxAmount!!) {
                        _validationError.value = ErrorType.MaxPrice(R.string.wallet_voucher_validation_error_min_max_price_contradict)
                        return false
                    }

                }
                PriceType.SELECTIVE -> {
                    // Selective mode needs at least two amounts. The bounds and duplicate checks
                    // happen in addSelectiveAmount, not here.
                    if (amounts.size < 2) {
                        _validationError.value = ErrorType.SelectivePrice(R.string.wallet_voucher_validation_error_selective_price_min_count)
                        return false
                    }
                }
                PriceType.FIXED -> {
                    if (amounts.isEmpty()) {
                        _validationError.value = ErrorType.FixedPrice(R.string.wallet_voucher_validation_error_empty)
                        return false
                    } else if (amounts[0] > MAX_AMOUNT) {
                        _validationError.value = ErrorType.FixedPrice(R.string.wallet_voucher_validation_error_max_price)
                        return false
                    } else if (amounts[0] < MIN_AMOUNT) {
                        _validationError.value = ErrorType.FixedPrice(R.string.wallet_voucher_validation_error_min_price)
                        return false
                    }
                }
                else -> {}
            }

            //Usage validations
            when (_paymentType.value) {
                PaymentType.LIMITED -> {
                    // Limited mode requires a usage count. The sum target is optional and is
                    // checked only when one was entered.
                    if (maximumUsage == null) {
                        _validationError.value = ErrorType.EmptyCountPayment(R.string.wallet_voucher_validation_error_empty)
                        return false
                    }

                    sumAmountTarget?.let {
                        if (sumAmountTarget!! < MIN_AMOUNT) {
                            _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_min_price, PaymentType.LIMITED)
                            return false
                        }

                        //sum amount validations against price type
                        when (_priceType.value) {
                            PriceType.FIXED -> {
                                // The target must lie between one payment and one payment for
                                // every allowed use. For example, a fixed price of 5000 with 3
                                // uses allows targets from 5000 to 15000.
                                if (sumAmountTarget!! < amounts[0]) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_fixed_price, PaymentType.LIMITED)
                                    return false
                                }

                                if (sumAmountTarget!! > amounts[0] * maximumUsage!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_max_usage_fixed, PaymentType.LIMITED)
                                    return false
                                }
                            }
                            PriceType.OPTIONAL -> {
                                if (sumAmountTarget!! < minAmount!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_min_price, PaymentType.LIMITED)
                                    return false
                                }

                                // For example, a minimum of 2000, a maximum of 10000 and 4 uses
                                // allow targets from 2000 to 40000.
                                if (sumAmountTarget!! > maxAmount!! * maximumUsage!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_max_usage_optional, PaymentType.LIMITED)
                                    return false
                                }
                            }
                            PriceType.SELECTIVE -> {
                                // The same range rule applies, using the smallest and largest
                                // selective amounts in place of the minimum and maximum.
                                if (sumAmountTarget!! < amounts.min()!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_min_price, PaymentType.LIMITED)
                                    return false
                                }

                                if (sumAmountTarget!! > amounts.max()!! * maximumUsage!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_max_usage_optional, PaymentType.LIMITED)
                                    return false
                                }
                            }
                            else -> {}
                        }
                    }
                }
                // Unlimited mode has no usage count, so the sum target is bounded only from below.
                PaymentType.UNLIMITED -> {
                    sumAmountTarget?.let {
                        if (sumAmountTarget!! < MIN_AMOUNT) {
                            _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_min_price, PaymentType.UNLIMITED)
                            return false
                        }

                        //sum amount validations against price type
                        when (_priceType.value) {
                            PriceType.FIXED -> {
                                if (sumAmountTarget!! < amounts[0]) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_fixed_price, PaymentType.UNLIMITED)
                                    return false
                                }
                            }
                            PriceType.OPTIONAL -> {
                                if (sumAmountTarget!! < minAmount!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_min_price, PaymentType.UNLIMITED)
                                    return false
                                }
                            }
                            PriceType.SELECTIVE -> {
                                // This check reads the selective list directly rather than the
                                // amounts that submit copied from it.
                                if (sumAmountTarget!! < _selectiveAmountList.value!!.min()!!) {
                                    _validationError.value = ErrorType.SumAmount(R.string.wallet_voucher_validation_error_sum_amount_contradicts_min_price, PaymentType.UNLIMITED)
                                    return false
                                }
                            }
                            else -> {}
                        }
                    }
                }
                else -> {}
            }

            // This check runs last, on the account and currency loaded by the init coroutine. A
            // blank value is reported under EmptyCountPayment with the generic error string.
            if (accountNumber.isBlank() || currencyCode.isBlank()) {
                _validationError.value = ErrorType.EmptyCountPayment(R.string.error)
                return false
            }
        }
        // Clears any earlier error so the view can stop showing it.
        _validationError.value = null
        return true
    }


    fun getValidationError(): MutableLiveData<ErrorType?> {
        return _validationError
    }

    fun getSelectiveAmountList(): MutableLiveData<ArrayList<Long>?> {
        return _selectiveAmountList
    }

    /**
     * Each of these getters returns the last day picked for that mode, or the construction time if
     * none has been picked yet.
     */
    fun getFromDateOneTime(): Long {
        return _fromDateOneTime
    }


    fun getToDateOneTime(): Long {
        return _toDateOneTime
    }

    fun getFromDateUnlimited(): Long {
        return _fromDateUnlimited
    }

    fun getToDateUnlimited(): Long {
        return _toDateUnlimited
    }

    fun getFromDateLimited(): Long {
        return _fromDateLimited
    }

    fun getToDateLimited(): Long {
        return _toDateLimited
    }

    fun getPriceType(): MutableLiveData<PriceType> {
        return _priceType
    }

    fun getPaymentType(): MutableLiveData<PaymentType> {
        return _paymentType
    }
}
