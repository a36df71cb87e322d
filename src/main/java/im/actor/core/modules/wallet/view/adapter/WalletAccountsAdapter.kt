/*
 * Lists the user's wallet accounts as cards showing title, balance and account number, and gives
 * each card an action menu. submitItems swaps the whole list and redraws it. isAmountVisible is
 * read from and written back to messenger preferences, so hiding amounts survives restarts and
 * redraws every card. Binding picks the card color from the balance, then derives text and icon
 * colors from how dark that card color is. Tapping a card opens the account details screen, and
 * the menu offers renaming through AccountEditTitleFragment and a close confirmation dialog.
 */
package im.actor.core.modules.wallet.view.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.network.RpcException
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.group.account.AccountEditTitleFragment
import im.actor.sdk.databinding.CloseFinanceAccountAlertDialogBinding
import im.actor.sdk.databinding.WalletAccountItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class WalletAccountsAdapter(val activity: BaseFragmentActivity) : RecyclerView.Adapter<WalletAccountsAdapter.ViewHolder>() {

    private var accountsList = listOf<WalletAccountModel>()

    /**
     * Defaults to true while the preference key has not been stored yet. The setter saves each
     * change and rebinds every row, so balances and numbers show or hide at once.
     */
    var isAmountVisible: Boolean =
        ActorSDKMessenger.messenger().preferences.getBool("is_amount_visible", true)
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            ActorSDKMessenger.messenger().preferences.putBool("is_amount_visible", value)
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            WalletAccountItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(accountsList: List<WalletAccountModel>) {
        // Replaces the whole list with no diffing, so every row is rebound.
        this.accountsList = accountsList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = accountsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(accountsList[position])
    }

    inner class ViewHolder(private val itemBinding: WalletAccountItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * The font is set once per holder, since it does not depend on the bound account.
         */
        init {
            itemBinding.walletAccountItemTitleTV.typeface = Fonts.medium()
        }

        fun bind(walletAccountModel: WalletAccountModel) {
            val context = itemView.context
            // An account with a non-zero balance is treated as the main account. It gets the
            // primary-color card, the default title when its description is blank, and no Close
            // item in its menu.
            val isWalletMainAccount = walletAccountModel.balance != 0L
            if (isWalletMainAccount) {
                itemBinding.root.setCardBackgroundColor(ActorStyle.getPrimaryColor(context))
            } else {
                itemBinding.root.setCardBackgroundColor(ActorStyle.getBackgroundColor(context))
            }
            // A main account with a non-blank description, and every other account, shows its
            // description through the wallet_account_name format.
            if (isWalletMainAccount && walletAccountModel.description.isBlank()) {
                itemBinding.walletAccountItemTitleTV.text =
                    context.getString(R.string.wallet_main_account)
            } else {
                itemBinding.walletAccountItemTitleTV.text =
                    context.getString(R.string.wallet_account_name, walletAccountModel.description)
            }
            // Reads back the color just set on the card, so text and icons follow whichever branch
            // above ran. A dark card gets a white foreground and a light card a black one.
            val isCardColorDark =
                ActorStyle.isColorDark(itemBinding.root.cardBackgroundColor.defaultColor)
            if (isCardColorDark) {
                itemBinding.walletAccountItemTitleTV.setTextColor(Color.WHITE)
                itemBinding.walletAccountItemBalanceTV.setTextColor(Color.WHITE)
                itemBinding.walletAccountItemNumberTV.setTextColor(Color.WHITE)
                itemBinding.walletAccountItemMoreIV.setColorFilter(Color.WHITE)
                itemBinding.walletAccountItemIconIV.setColorFilter(Color.WHITE)
            } else {
                itemBinding.walletAccountItemTitleTV.setTextColor(Color.BLACK)
                itemBinding.walletAccountItemBalanceTV.setTextColor(Color.BLACK)
                itemBinding.walletAccountItemNumberTV.setTextColor(Color.BLACK)
                itemBinding.walletAccountItemMoreIV.setColorFilter(Color.BLACK)
                itemBinding.walletAccountItemIconIV.setColorFilter(Color.BLACK)
            }
            // Balance and account number are hidden together when isAmountVisible is false. GONE
            // also removes the space they take on the card.
            itemBinding.walletAccountItemBalanceTV.visibility =
                if (isAmountVisible) View.VISIBLE else View.GONE
            // The balance text is filled even while hidden. It goes through formatNumber first and
            // then getSeparatedString before entering the wallet_balance format.
            itemBinding.walletAccountItemBalanceTV.text = context.getString(
                R.string.wallet_balance,
                Formatter.getSeparatedString(
                    LayoutUtil.formatNumber(walletAccountModel.balance.toString()),
                    false
                )
            )
            itemBinding.walletAccountItemNumberTV.visibility =
                if(isAmountVisible) View.VISIBLE else View.GONE
            itemBinding.walletAccountItemNumberTV.text =
                LayoutUtil.formatNumber(walletAccountModel.accountNumber)
            // Listeners are set again on each bind so they capture the account now bound to this
            // recycled holder.
            itemBinding.root.setOnClickListener {
                activity.startActivity(
                    WalletIntents.openAccountDetailsTabAct(
                        activity,
                        walletAccountModel
                    )
                )
            }
            itemBinding.walletAccountItemMoreIV.setOnClickListener { view ->
                val menu = PopupMenu(context, view)
                menu.menuInflater.inflate(R.menu.wallet_list_action, menu.menu)
                // Close is offered only for accounts that are not treated as main.
                menu.menu.findItem(R.id.walletListItemAccountClose).isVisible = !isWalletMainAccount
                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.walletListItemAccountEdit -> {
                            // The rename dialog gets the account by number and tenant code in its
                            // arguments, not as the model object.
                            AccountEditTitleFragment().apply {
                                arguments = Bundle().apply {
                                    putString("accountNumber", walletAccountModel.accountNumber)
                                    putString("tenantCode", walletAccountModel.tenantCode)
                                }
                            }.show(
                                activity.supportFragmentManager,
                                "WalletAccountsListEditTitleFragment"
                            )
                            return@setOnMenuItemClickListener true
                        }
                        R.id.walletListItemAccountClose -> {
                            // Builds a confirmation dialog from a custom layout; both its cancel
                            // and confirm views dismiss it.
                            val alertBuilder = MaterialAlertDialogBuilder(context)
                            CloseFinanceAccountAlertDialogBinding.inflate(LayoutInflater.from(context))
                                .run {
                                    alertBuilder.setView(root)
                                    alertBuilder.create().also { dialog ->
                                        cancelTV.setOnClickListener { dialog.dismiss() }
                                        confirmTV.setOnClickListener {
                                            dialog.dismiss()
                                        }
                                    }
                                }.show()
                            return@setOnMenuItemClickListener true
                        }
                    }
                    // Returning false reports any other menu item as not handled here.
                    false
                }
                menu.show()
            }
        }

        /**
         * Runs the wallet module's closeAccount request through the activity. On success it shows
         * a toast and logs the result. On failure it casts the error to RpcException, and that
         * exception's tag selects the message shown.
         */
        private fun closeAccount(groupId: Long) {
            activity.execute(messenger().moduleContext.walletModule.closeAccount(groupId))
                .then {
                    activity.toast(R.string.account_close_success)
                    Log.d("AccountManagement", "account closed $it")
                }.failure {
                    activity.toast(
                        WalletConstants.getWalletErrorText(
                            (it as RpcException).tag,
                            activity
                        )
                    )
                    it.printStackTrace()
                }
        }
    }

}
