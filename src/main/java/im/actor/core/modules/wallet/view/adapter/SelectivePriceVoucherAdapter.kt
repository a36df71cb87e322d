/*
 * Shows a list of voucher prices, each a Long amount, as draggable rows with a close icon. Each
 * row prints the amount with grouped digits next to a currency title. Callers replace the whole
 * list with submitList and must register a removal callback through setRemoveClick before any
 * close icon is tapped. The adapter only reports the tapped amount and leaves changing the list to
 * the caller.
 */
package im.actor.core.modules.wallet.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.SelectPriceVoucherItemRcyBinding
import im.actor.sdk.util.LayoutUtil

class SelectivePriceVoucherAdapter(private val currencyCode: String) : DragItemAdapter<Long, SelectivePriceVoucherAdapter.ViewHolder>() {

    init {
        itemList = mutableListOf()
    }

    fun submitList(value: List<Long>) {
        itemList.clear()
        itemList.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            SelectPriceVoucherItemRcyBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    /**
     * Row ids come from the Long's hash, so two equal prices in the list share one id.
     */
    override fun getUniqueItemId(position: Int) = itemList[position].hashCode().toLong()

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val voucherPrice = itemList[position]
        holder.bind(voucherPrice)
    }

    /**
     * lateinit: tapping a close icon before setRemoveClick has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onRemoveClick: (Long) -> Unit

    fun setRemoveClick(clickListener: (amount: Long) -> Unit) {
        this.onRemoveClick = clickListener
    }

    inner class ViewHolder(private val binding: SelectPriceVoucherItemRcyBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.selectPriceVoucherItemRoot, true) {

        fun bind(item: Long) {
            // Resolved again on every bind; currencyCode has to be a name that Currency.valueOf
            // accepts, or binding fails.
            val currencyTitle = Formatter.getCurrencyTitle(Currency.valueOf(currencyCode))
            binding.selectPriceVoucherAmountTV.text = binding.root.context.getString(
                R.string.wallet_voucher_price_with_currency,
                im.actor.core.modules.form.util.Formatter.getSeparatedString(
                    LayoutUtil.formatNumber(item.toString()),
                    false
                ),
                currencyTitle
            )
            binding.selectPriceVoucherCloseIV.setOnClickListener { onRemoveClick.invoke(item) }
        }
    }

}
