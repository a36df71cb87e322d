/*
 * Shows paged wallet transactions in a RecyclerView, binding each row from an
 * ApiWalletTransaction. PagingData diffing relies on COMPARATOR, which matches rows by id and
 * redraws a row only when one of the compared fields differs. The owner must call setOnItemClicked
 * before any row is tapped, because the handler is a lateinit property and reading it while unset
 * throws UninitializedPropertyAccessException. bind colors the amount by its sign and fills the
 * text fields through shared formatters and WalletConstants lookups.
 */
package im.actor.core.modules.wallet.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.api.ApiWalletTransaction
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.sdk.R
import im.actor.sdk.databinding.WalletTransactionsItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class WalletTransactionsAdapter() :
    PagingDataAdapter<ApiWalletTransaction, WalletTransactionsAdapter.TransactionViewHolder>(COMPARATOR) {



    companion object {
        private val COMPARATOR = object : DiffUtil.ItemCallback<ApiWalletTransaction>() {

            // The same id means the same transaction, so a changed row is updated in place instead
            // of being removed and inserted again.
            override fun areItemsTheSame(
                oldItem: ApiWalletTransaction,
                newItem: ApiWalletTransaction
            ) = oldItem.id == newItem.id


            override fun areContentsTheSame(
                oldItem: ApiWalletTransaction,
                newItem: ApiWalletTransaction
            ): Boolean {

                return equals(oldItem, newItem)
            }

            // Field-by-field comparison of two transactions
            fun equals(n: ApiWalletTransaction, o: ApiWalletTransaction): Boolean {
                // The same instance is equal without checking any fields.
                if (n === o) {
                    return true
                }
                // A field not named here can change without the row being redrawn.
                return n.id == o.id && n.date == o.date && n.amount == o.amount
                        && n.balance == o.balance
                        && n.accountNumber == o.accountNumber
                        && n.currencyCode == o.currencyCode
                        && n.desc == o.desc
                        && n.reference == o.reference
                        && n.typeCode == o.typeCode
                        && n.stateCode == o.stateCode && n.entryDate == o.entryDate
                        && n.postDate == o.postDate
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TransactionViewHolder {
        return TransactionViewHolder(WalletTransactionsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // getItem can return null, for instance for a placeholder that has not loaded yet; such a
        // holder is left unbound and keeps whatever it showed last.
        val item = getItem(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    private lateinit var onItemClicked: (ApiWalletTransaction) -> Unit

    /**
     * Replaces the handler for every row, including rows already bound, because each click reads
     * the property at click time.
     */
    fun setOnItemClicked(value: (ApiWalletTransaction) -> Unit) {
        this.onItemClicked = value
    }

    inner class TransactionViewHolder(private val binding: WalletTransactionsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(transactions: ApiWalletTransaction) {
            binding.root.setOnClickListener { onItemClicked(transactions) }
            // Only a strictly positive amount is green, while zero and negative amounts such as 0
            // or -500 are red; both views are recolored on each bind, so recycled rows never keep
            // a stale color.
            if (transactions.amount > 0L) {
                binding.walletTransactionItemAmountTV.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.material_primary_green
                    )
                )
                binding.walletTransactionItemCurrencyTV.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.material_primary_green
                    )
                )
            } else {
                binding.walletTransactionItemAmountTV.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.material_primary_red
                    )
                )
                binding.walletTransactionItemCurrencyTV.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.material_primary_red
                    )
                )
            }
            // The number is formatted and then run through getSeparatedString, and the currency
            // title comes from the Currency entry named by currencyCode.
            binding.walletTransactionItemAmountTV.text =
                Formatter.getSeparatedString(LayoutUtil.formatNumber(transactions.amount), true)
            binding.walletTransactionItemCurrencyTV.text =
                im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(transactions.currencyCode))
            binding.walletTransactionItemIdTV.text =
                binding.root.context.getString(R.string.wallet_transaction_number,LayoutUtil.formatNumber(transactions.reference))
            // A blank description hides the view; the else branch calls visible because an earlier
            // row may have hidden it on a recycled holder.
            if (transactions.desc.isBlank()) {
                binding.walletTransactionItemDescTV.gone()
            } else {
                binding.walletTransactionItemDescTV.text = transactions.desc
                binding.walletTransactionItemDescTV.visible()
            }
            // The date uses the messenger's shared formatter, while WalletConstants turns the type
            // and state codes into text using the row's context.
            binding.walletTransactionItemDateTimeTV.text =
                ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(transactions.date)
            binding.walletTransactionItemTypeTV.text =
                WalletConstants.getTransactionTypeDescription(
                    transactions.typeCode,
                    binding.root.context
                )
            binding.walletTransactionItemStateTV.text =
                WalletConstants.getTransactionStateDescription(
                    transactions.stateCode,
                    binding.root.context
                )
        }

    }
}
