/*
 * Closed set of voucher filter chips: name, reference and date chips carry their value, while the
 * clear-all and edit chips carry none.
 */
package im.actor.core.modules.wallet.view.viewmodel

sealed class FilterTypeVoucher {
    data class NameFilterVoucher(val name: String?) : FilterTypeVoucher()
    data class ReferenceFilterVoucher(val reference: String?) : FilterTypeVoucher()
    data class DateFilterVoucher(val durationFilterModel: DurationFilterModel?) : FilterTypeVoucher()
    object ClearAllFilter : FilterTypeVoucher()
    object EditFilter : FilterTypeVoucher()
}
