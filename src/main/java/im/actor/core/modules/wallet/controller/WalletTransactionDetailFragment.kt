/*
 * Shows the details of one wallet transaction that the host activity passes as Bser-encoded bytes
 * in the intent extra "PARAM_1". onCreate decodes the transaction, and calls finishActivity when
 * the bytes are absent or unparseable or a connection is still being made. onViewCreated then runs
 * loadUserIfNeeded, which makes sure the users the transaction refers to are cached before
 * bindVoucherData fills the views. The options menu renders the bound root view to a PDF or to a
 * shared JPG, using a file name built from the transaction reference.
 */
package im.actor.core.modules.wallet.controller

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import im.actor.core.api.ApiWalletTransaction
import im.actor.core.entity.Peer
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.wallet.util.getDestinationText
import im.actor.core.modules.wallet.util.getSourceText
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.runtime.bser.Bser
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.databinding.WalletTransactionDetailFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class WalletTransactionDetailFragment : BaseViewBindingFragment<WalletTransactionDetailFragmentBinding>() {

    /**
     * Set in onCreate from the intent bytes; every later method reads it.
     */
    private lateinit var walletTransaction: ApiWalletTransaction
    private lateinit var walletViewModel: WalletViewModel

    /**
     * Done in init so the host calls onCreateOptionsMenu for this fragment.
     */
    init {
        setHasOptionsMenu(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_transaction_detail)

        var voucherParamAsBytes: ByteArray? = null
        // The also call stores the extra in voucherParamAsBytes while testing it for null, so the
        // parse runs only when bytes are present.
        if (requireActivity().intent.getByteArrayExtra("PARAM_1")
                .also { voucherParamAsBytes = it } != null
        ) {
            try {
                // Bser.parse fills the empty ApiWalletTransaction from the bytes; any exception it
                // throws leads to finishActivity.
                walletTransaction = Bser.parse(ApiWalletTransaction(), voucherParamAsBytes)
            } catch (e: Exception) {
                e.printStackTrace()
                finishActivity()
            }
        } else {
            finishActivity()
        }

        // Checked after decoding. When GlobalUtils.isConnecting() is true, an error toast is shown
        // and finishActivity is called.
        if (GlobalUtils.isConnecting()) {
            this.toast(R.string.error_connection)
            finishActivity()
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): WalletTransactionDetailFragmentBinding = WalletTransactionDetailFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        walletViewModel =
            ViewModelProvider(this)[WalletViewModel::class.java]

        // Views are bound only through loadUserIfNeeded, after the referenced users are available.
        loadUserIfNeeded()
    }

    // Loads missing users once; a second miss is treated as an error.
    private fun loadUserIfNeeded(firstTime: Boolean = true) {
        // Holds the Peer.user uniqueIds of userId and personId when the id is non-zero and
        // users().getOrNull finds nothing; an id of 0 means there is no user to look up.
        val userIdsToLoad = ArrayList<Long>()

        walletTransaction.let {
            if (it.userId != 0) {
                if (users().getOrNull(it.userId.toLong()) == null) {
                    userIdsToLoad.add(Peer.user(it.userId).uniqueId)
                }
            }
        }

        walletTransaction.let {
            if (it.personId != 0) {
                if (users().getOrNull(it.personId.toLong()) == null) {
                    userIdsToLoad.add(Peer.user(it.personId).uniqueId)
                }
            }
        }


        // Trace: on the first call with a missing user, loadRequiredPeers is executed and then
        // this method calls itself with firstTime=false. If a user is still missing on that second
        // pass, a toast is shown and the activity is finished instead of retrying. When nothing is
        // missing, binding happens at once.
        if (userIdsToLoad.isNotEmpty()) {
            if (firstTime)
                execute(
                    messenger().moduleContext.updatesModule.loadRequiredPeers(userIdsToLoad.toTypedArray())
                ).then {
                    loadUserIfNeeded(false)
                }
                    .failure {
                        this.toast(R.string.error)
                        finishActivity()
                    }
            else {
                this.toast(R.string.error)
                finishActivity()
            }
        } else {
            bindVoucherData()
        }
    }

    private fun bindVoucherData() {

        binding.transactionDetailNumberTV
            .text = LayoutUtil.formatNumber(walletTransaction.getReference())
        binding.transactionDetailAmountTV
            .text =
            Formatter.getSeparatedString(LayoutUtil.formatNumber(walletTransaction.getAmount().toString()), false)
        binding.transactionDetailCurrencyTV
            .text =
            im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(walletTransaction.getCurrencyCode()))
        binding.transactionDetailStatusTV
            .text = WalletConstants.getTransactionStateDescription(walletTransaction.getStateCode(), requireContext())
        binding.transactionDetailDateTV
            .text = messenger().formatter
            .formatGenericDateAndTime(walletTransaction.getDate())
        binding.transactionDetailTypeTV
            .text = WalletConstants.getTransactionTypeDescription(walletTransaction.getTypeCode(), requireContext())
        binding.transactionDetailDescTV
            .text = walletTransaction.getDesc()

        // The payer row is shown only when getSourceText returns non-null text.
        walletTransaction.getSourceText(requireContext())?.let {
            binding.transactionDetailPayerTV.text = it
            binding.transactionDetailPayerRootLL.visible()
        } ?: run {
            binding.transactionDetailPayerRootLL.gone()
        }

        // The receiver result also sets the payer row's style, so this block must run after the
        // payer block. With a receiver, the payer row gets a grey rounded background and black
        // text. Without one, its background is cleared and its text turns white.
        walletTransaction.getDestinationText(requireContext())?.let {
            binding.transactionDetailReceiverTV.text = it
            binding.transactionDetailPayerRootLL.setBackgroundResource(R.drawable.rounded_8dp_grey)
            binding.transactionDetailPayerTitleTV.setTextColor(Color.BLACK)
            binding.transactionDetailPayerTV.setTextColor(Color.BLACK)
            binding.transactionDetailReceiverRootLL.visible()
        } ?: run {
            binding.transactionDetailReceiverRootLL.gone()
            binding.transactionDetailPayerRootLL.background = null
            binding.transactionDetailPayerTitleTV.setTextColor(Color.WHITE)
            binding.transactionDetailPayerTV.setTextColor(Color.WHITE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.transaction_detail_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Both menu actions build the same name: the English app name, the localized transaction
        // label and the reference, joined by underscores, for example name_label_123.
        if (item.itemId == R.id.exportPdf) {
            val myRootView = binding.root
            val fileName = "${LayoutUtil.getEnglishString(
                context,
                R.string.app_name
            )}_${getString(R.string.wallet_transaction)}_${walletTransaction.getReference()}"
            // The whole root view is rendered into the PDF.
            LayoutUtil.makePdf(myRootView, fileName)
            return true
        }
        if (item.itemId == R.id.share) {
            val fileName = "${LayoutUtil.getEnglishString(
                context,
                R.string.app_name
            )}_${getString(R.string.wallet_transaction)}_${walletTransaction.getReference()}"
            // makeJPG can return null, and sharing starts only when a file comes back. Either way,
            // returning true consumes the click.
            val file = LayoutUtil.makeJPG(binding.root, fileName)
            file?.let {
                requireActivity().startActivity(Intents.shareDoc(context, fileName, it.path))
            }
            return true
        }
        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
