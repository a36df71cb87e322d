/*
 * Chips for the active transaction filters. The label lambda passed to ActiveFilterAdapter turns
 * each FilterTypeTransaction case into text, and taps go to onClick unchanged.
 */
package im.actor.core.modules.wallet.view.adapter

import im.actor.core.modules.wallet.view.viewmodel.FilterTypeTransaction
import im.actor.core.modules.wallet.view.viewmodel.TransactionType
import im.actor.sdk.R

class ActiveTransactionFilterAdapter(onClick: (FilterTypeTransaction) -> Unit) :
    ActiveFilterAdapter<FilterTypeTransaction>({ context, filter ->
        when (filter) {
            // The EditFilter and ClearAllFilter entries are chips too, labelled with the menu
            // texts, so a tap on them reaches onClick like any filter.
            FilterTypeTransaction.EditFilter -> context.getString(R.string.menu_filter)
            FilterTypeTransaction.ClearAllFilter -> context.getString(R.string.menu_clear_filter)
            is FilterTypeTransaction.TypeFilter -> context.getString(
                if (filter.value == TransactionType.RECEIVE) R.string.wallet_type_DPS else R.string.wallet_type_WTD
            )
            is FilterTypeTransaction.DateFilter -> durationLabel(context, filter.durationFilterModel)
            is FilterTypeTransaction.NumberVoucherFilter -> filter.value
        }
    }, onClick)
