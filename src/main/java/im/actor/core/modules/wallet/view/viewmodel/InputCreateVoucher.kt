/*
 * Mutable holder for voucher-creation inputs; every field has a default, so it can be built empty.
 */
package im.actor.core.modules.wallet.view.viewmodel

/**
 * Null Long fields mean the value is not yet set.
 */
data class InputCreateVoucher(
    var title: String = "",
    var description: String = "",
    var maximumUsage: Long? = null,
    var fromEffectiveDate: Long? = null,
    var toEffectiveDate: Long? = null,
    var sumAmountTarget: Long? = null,
    var amounts: List<Long> = emptyList(),
    var currencyCode: String = "IRR",
    var maxAmount: Long? = null,
    var minAmount: Long? = null,
    var accountNumber: String = "",
)
