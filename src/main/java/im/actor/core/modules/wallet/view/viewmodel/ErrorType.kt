/*
 * A sealed set of form validation errors. Each one carries an Int error, and SumAmount also
 * carries the PaymentType it belongs to.
 */
package im.actor.core.modules.wallet.view.viewmodel

sealed class ErrorType {
    data class FixedPrice(val error: Int) : ErrorType()
    data class MaxPrice(val error: Int) : ErrorType()
    data class MinPrice(val error: Int) : ErrorType()
    data class Date(val error: Int) : ErrorType()
    data class EmptyCountPayment(val error: Int) : ErrorType()
    data class EmptyTitle(val error: Int) : ErrorType()
    data class SumAmount(val error: Int, val paymentType: PaymentType) : ErrorType()
    data class SelectivePrice(val error: Int) : ErrorType()
}
