/*
 * Shows a finance report as one RecyclerView. Position 0 is a chart row, and every later position
 * is a transaction card for items[position - 1]. updateDataSet swaps the list and rebinds
 * everything. The chart row holds a ViewPager of two pages, income and expense. Each page builds a
 * pie chart from totals() over the same items, using the ledger's chart decimals. Cards read the
 * ledger's currency and report taps through TransactionEventListener.
 */
package im.actor.core.modules.finance.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.tabs.TabLayoutMediator
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.finance.controller.PercentFormatter
import im.actor.core.modules.finance.storage.RichTransactionModel
import im.actor.core.modules.finance.util.Formatter
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceActivityItemBinding
import im.actor.sdk.databinding.FinanceChartInOutBinding
import im.actor.sdk.databinding.FinanceChartItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * The ledger's transactions under a chart of their totals by category: one page for income and
 * one for expense. With no transactions the chart row shows the empty message instead.
 */
class ReportAdapter(
    private val peer: Peer,
    private val showSender: Boolean,
    @StringRes private val emptyRes: Int,
    private val showEmptyImage: Boolean,
    private val listener: TransactionEventListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the screen that owns the list. The long-click result is returned as the
     * card's long-click result.
     */
    interface TransactionEventListener {
        fun onTransactionClick(item: RichTransactionModel)
        fun onTransactionLongClick(item: RichTransactionModel): Boolean
    }

    private val module = ActorSDKMessenger.messenger().financeModule
    /**
     * Replaced whole by updateDataSet; both the chart and the cards read from it.
     */
    private var items: List<RichTransactionModel> = emptyList()

    /**
     * A full notifyDataSetChanged also rebinds the chart row, so the charts follow the new list.
     */
    fun updateDataSet(items: List<RichTransactionModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * One extra row for the chart. With no items the count is still 1, which lets ChartHolder show
     * the empty panel.
     */
    override fun getItemCount(): Int = items.size + 1

    /**
     * Type 0 is the chart row at position 0; every other position is type 1, a transaction card.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) ChartHolder(FinanceChartItemBinding.inflate(inflater, parent, false))
        else TransactionHolder(FinanceActivityItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Cards are offset by the chart row; for example, position 3 binds items[2].
        if (holder is ChartHolder) holder.bind() else (holder as TransactionHolder).bind(items[position - 1])
    }

    /**
     * The sum of each category's transactions of the type; those without a category count under
     * "other".
     */
    private fun totals(type: TransactionContent.Type): Map<String, Double> = items
        .filter { it.transaction.type == type }
        .groupBy { it.categoryModel?.title ?: AndroidContext.getContext().getString(R.string.other) }
        .mapValues { entry -> entry.value.sumOf { it.transaction.amount } }

    /**
     * Built once per chart row. Its pager and tabs are wired in init, and bind only switches
     * panels and refreshes the pages.
     */
    inner class ChartHolder(private val binding: FinanceChartItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Sets both the page order and the tab titles: page 0 is income and page 1 is expense.
         */
        private val types = arrayOf(TransactionContent.Type.IN, TransactionContent.Type.OUT)

        private val pages = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = types.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val page = FinanceChartInOutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return object : RecyclerView.ViewHolder(page.root) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Each page is rebound by binding its item view again, and the chart is drawn for
                // that page's type.
                bindChart(FinanceChartInOutBinding.bind(holder.itemView), types[position])
            }
        }

        /**
         * TabLayoutMediator ties the tab titles to the pager positions once, when the holder is
         * created.
         */
        init {
            binding.pager.adapter = pages
            TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
                tab.text = Formatter.getTransactionTypeTitle(types[position])
            }.attach()
        }

        fun bind() {
            // With no items, the empty message and optional image show and the tabs are hidden.
            // Otherwise the reverse applies.
            if (items.isEmpty()) {
                binding.emptyMsg.setText(emptyRes)
                if (showEmptyImage) binding.financeEmptyImageIV.visible() else binding.financeEmptyImageIV.gone()
                binding.emptyPanel.visible()
                binding.financeTabsRL.gone()
            } else {
                binding.emptyPanel.gone()
                binding.financeTabsRL.visible()
                // Rebinding both pages makes bindChart recompute totals from the current items.
                pages.notifyDataSetChanged()
            }
        }

        private fun bindChart(page: FinanceChartInOutBinding, type: TransactionContent.Type) {
            val chart = page.financePC
            val totals = totals(type)
            // One slice per category. For example, totals {Food=30.0, Rent=70.0} give two entries
            // labelled Food and Rent, and the data set is labelled with the type's title.
            val data = PieData(PieDataSet(totals.map { PieEntry(it.value.toFloat(), it.key) }, Formatter.getTransactionTypeTitle(type)))
            data.setValueFormatter(PercentFormatter(chart, module.getChartPercentageDecimals(peer)))
            // With percent values on, the chart gives the formatter each slice's share, so the
            // example above shows 30 and 70 with the ledger's decimals.
            chart.setUsePercentValues(true)
            chart.data = data
        }
    }

    /**
     * One transaction card. The parts that never change are set once in init, and bind fills in
     * the rest for each item.
     */
    inner class TransactionHolder(private val binding: FinanceActivityItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val tagAdapter = ActivityItemTagAdapter()

        init {
            binding.tagContainer.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            binding.tagContainer.adapter = tagAdapter
            binding.avatar.init(Screen.dp(32f), 16f)
            binding.financeTransPendingIV.setImageResource(R.drawable.ic_clock)
            binding.arrow.gone()
            binding.badgeCount.gone()
        }

        fun bind(item: RichTransactionModel) {
            val transaction = item.transaction
            // A transaction without its own title shows its category's title, or nothing if it has
            // neither.
            binding.title.text = transaction.title ?: item.categoryModel?.title
            binding.amount.text = Formatter.amount(transaction.amount, module.getCurrency(peer), true)
            binding.amount.setTextColor(Formatter.getTransactionColor(transaction.type))
            // Without a category, the label falls back to the transaction type's title.
            binding.category.text = item.categoryModel?.title ?: Formatter.getTransactionTypeTitle(transaction.type)
            binding.source.text = item.sourceModel?.title
            if (item.sourceModel != null) binding.source.visible() else binding.source.gone()
            binding.date.text = ActorSDKMessenger.messenger().formatter.formatDateFull(transaction.transactionDate)
            // The clock shows for rows that updateMessages stored as pending.
            if (transaction.pending) binding.financeTransPendingIV.visible() else binding.financeTransPendingIV.gone()
            tagAdapter.items = item.tagModels
            if (showSender) {
                // getOrNull may return null for an unknown sender, and that null is passed on to
                // the avatar.
                binding.avatar.bind(ActorSDKMessenger.users().getOrNull(transaction.senderUserId.toLong()))
                binding.avatar.visible()
            } else {
                binding.avatar.gone()
            }
            // Listeners are set again on every bind, so a recycled card reports its current item.
            binding.cardView.setOnClickListener { listener.onTransactionClick(item) }
            binding.cardView.setOnLongClickListener { listener.onTransactionLongClick(item) }
        }
    }
}
