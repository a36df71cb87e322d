/*
 * Chip items that filterModelVoucherList builds and that removeFilter takes back to drop one
 * filter or clear them all.
 */
package im.actor.core.modules.wallet.view.viewmodel

sealed class FilterTypeTransaction {
    object EditFilter : FilterTypeTransaction()
    object ClearAllFilter : FilterTypeTransaction()
    data class TypeFilter(val value: TransactionType) : FilterTypeTransaction()
    data class DateFilter(val durationFilterModel: DurationFilterModel?) : FilterTypeTransaction()
    data class NumberVoucherFilter(val value: String) : FilterTypeTransaction()
}
