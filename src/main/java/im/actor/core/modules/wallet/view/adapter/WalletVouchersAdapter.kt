/*
 * Shows paged voucher items in a RecyclerView as cards, each with its name, formatted reference,
 * optional description and creation time, and a background color chosen by status. The paging
 * library supplies items, and DiffCallback matches rows by reference and then compares their
 * fields. setOnItemClicked must be called before any card is tapped, because the click handler
 * reads a lateinit field.
 */
package im.actor.core.modules.wallet.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.api.ApiVoucherItem
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.WalletVouchersItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class WalletVouchersAdapter :
    PagingDataAdapter<ApiVoucherItem, WalletVouchersAdapter.VoucherViewHolder>(DiffCallback()) {

    /**
     * Set only through setOnItemClicked; reading it before that throws
     * UninitializedPropertyAccessException on the first tap.
     */
    private lateinit var onItemClicked: (id: String, isDetail: Boolean) -> Unit

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VoucherViewHolder {
        val binding =
            WalletVouchersItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VoucherViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        // getItem returns null for a placeholder, and then the holder is left as it was last
        // bound.
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    fun setOnItemClicked(onItemClicked: (id: String, isDetail: Boolean) -> Unit) {
        this.onItemClicked = onItemClicked
    }

    inner class VoucherViewHolder(private val itemBinding: WalletVouchersItemBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(voucher: ApiVoucherItem) {
            // Any status other than these three leaves the card color as it already was.
            when (voucher.statusType) {
                "ACTIVE" -> {
                    itemBinding.root.setCardBackgroundColor(ActorStyle.getBackgroundColor(itemBinding.root.context))
                }
                "DONE" -> {
                    itemBinding.root.setCardBackgroundColor(ActorStyle.getLightGreyColor(itemBinding.root.context))
                }
                "PENDING" -> {
                    itemBinding.root.setCardBackgroundColor(ActorStyle.getLightGreyColor(itemBinding.root.context))
                }
            }
            itemBinding.walletVoucherItemTitleTV.typeface = Fonts.bold()
            itemBinding.walletVoucherItemIdTV.typeface = Fonts.bold()
            itemBinding.walletVoucherItemDescTV.typeface = Fonts.bold()
            itemBinding.walletVoucherItemDateTimeTV.typeface = Fonts.bold()
            itemBinding.root.setOnClickListener {
                // Every card click passes false for isDetail.
                onItemClicked.invoke(voucher.reference, false)
            }
            itemBinding.walletVoucherItemTitleTV.text = voucher.name
            // The reference goes through LayoutUtil.formatNumber and into the
            // wallet_voucher_number string.
            itemBinding.walletVoucherItemIdTV.text = itemBinding.root.context.getString(
                R.string.wallet_voucher_number,
                LayoutUtil.formatNumber(
                    voucher.reference
                )
            )
            // Holders are reused, so a non-blank description must make the view visible again
            // after an earlier blank one hid it.
            if (voucher.description.isBlank()) {
                itemBinding.walletVoucherItemDescTV.gone()
            } else {
                itemBinding.walletVoucherItemDescTV.text = voucher.description
                itemBinding.walletVoucherItemDescTV.visible()
            }
            itemBinding.walletVoucherItemDateTimeTV.text =
                ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(voucher.createDate)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<ApiVoucherItem>() {

        override fun areItemsTheSame(
            oldItem: ApiVoucherItem,
            newItem: ApiVoucherItem
        ): Boolean {
            // Two items with the same reference count as the same row, even when their other
            // fields differ.
            return oldItem.reference == newItem.reference
        }

        override fun areContentsTheSame(
            oldItem: ApiVoucherItem,
            newItem: ApiVoucherItem
        ): Boolean {
            // This calls the private two-argument equals below, not Any.equals.
            return equals(oldItem, newItem)
        }

        // Field-by-field comparison, since ApiVoucherItem has no value equality
        private fun equals(n: ApiVoucherItem, o: ApiVoucherItem): Boolean {
            // The same instance needs no field comparison.
            if (n === o) {
                return true
            }
            return n.name == o.name
                    && n.description == o.description
                    && n.reference == o.reference
                    && n.statusType == o.statusType
                    && n.createDate == o.createDate
                    && n.payOffSumAmount == o.payOffSumAmount
                    && n.consumptionCount == o.consumptionCount
                    && n.maximumUsage == o.maximumUsage
                    && n.sumAmountTarget == o.sumAmountTarget
        }
    }
}
