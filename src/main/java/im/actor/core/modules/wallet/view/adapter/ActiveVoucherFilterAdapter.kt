package im.actor.core.modules.wallet.view.adapter

import im.actor.core.modules.wallet.view.viewmodel.FilterTypeVoucher
import im.actor.sdk.R

/**
 * Chips for the active voucher filters, labelled by FilterTypeVoucher case. A null name or
 * reference gives a chip with empty text, and dates use the shared durationLabel.
 */
class ActiveVoucherFilterAdapter(onClick: (FilterTypeVoucher) -> Unit) :
    ActiveFilterAdapter<FilterTypeVoucher>({ context, filter ->
        when (filter) {
            FilterTypeVoucher.EditFilter -> context.getString(R.string.menu_filter)
            FilterTypeVoucher.ClearAllFilter -> context.getString(R.string.menu_clear_filter)
            is FilterTypeVoucher.NameFilterVoucher -> filter.name.orEmpty()
            is FilterTypeVoucher.ReferenceFilterVoucher -> filter.reference.orEmpty()
            is FilterTypeVoucher.DateFilterVoucher -> durationLabel(context, filter.durationFilterModel)
        }
    }, onClick)
