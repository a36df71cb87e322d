/*
 * Lists source rows in a RecyclerView. setSources replaces the list and redraws it. Each row shows
 * the title, plus a line with the source type and its balance formatted in the currency fixed at
 * construction. The icon is hidden for every row, and a tap hands the row's model to onItemClick.
 */
package im.actor.core.modules.finance.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.storage.SourceWithBalanceModel
import im.actor.core.modules.finance.util.Formatter
import im.actor.sdk.databinding.AdapterItemListBinding
import im.actor.sdk.util.gone

/**
 * Lists the ledger's sources with their type and balance in the ledger's currency. Tapping a row
 * passes its source to onItemClick.
 */
class SourceAdapter(private val currency: Currency, private val onItemClick: (SourceWithBalanceModel) -> Unit) :
    RecyclerView.Adapter<SourceAdapter.ViewHolder>() {

    private var sources: List<SourceWithBalanceModel> = emptyList()

    /**
     * The whole list is replaced and all rows are rebound, with no per-item diffing.
     */
    fun setSources(sources: List<SourceWithBalanceModel>) {
        this.sources = sources
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sources.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AdapterItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(sources[position])

    inner class ViewHolder(private val binding: AdapterItemListBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.icon.gone()
        }

        fun bind(model: SourceWithBalanceModel) {
            // Set on every bind, so a recycled row passes its current model.
            itemView.setOnClickListener { onItemClick(model) }
            binding.title.text = model.title
            // Gives "<type title>: <amount>", with the balance formatted in the adapter's
            // currency.
            binding.description.text = "${Formatter.getSourceTypeTitle(model.type)}: ${Formatter.amount(model.balance, currency, true)}"
        }
    }
}
