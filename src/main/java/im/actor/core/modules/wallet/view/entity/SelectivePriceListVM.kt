package im.actor.core.modules.wallet.view.entity

/**
 * One amount of a voucher's list of amounts to choose from, as the list shows it.
 */
data class SelectivePriceListVM(var title: String)
