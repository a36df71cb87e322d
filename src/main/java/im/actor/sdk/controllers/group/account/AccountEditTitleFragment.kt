/*
 * Bottom sheet that loads a wallet account's description into an editable field and saves the
 * edited text as its new description. onCreate reads the arguments, and init then picks the
 * lookup: by group through the wallet module's third accounts when a group was resolved, otherwise
 * by account number and tenant code through WalletViewModel. Both lookups end in bindAccount,
 * which stores the account number that changeTitleAccount later sends with the field's text.
 */
package im.actor.sdk.controllers.group.account

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentAccountEditTitleBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.view.FullBottomSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccountEditTitleFragment : FullBottomSheetFragment<FragmentAccountEditTitleBinding>() {
    /**
     * Set only when the arguments carry a non-zero group id, and whether it is set decides which
     * lookup init uses.
     */
    private var groupVM: GroupVM? = null
    /**
     * Starts from the arguments and is replaced by the loaded account's number; changeTitleAccount
     * sends nothing while it is empty.
     */
    private var accountNumber = ""
    private var tenantCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            val groupId = bundle.getInt(GROUP_ID_KEY)
            // getInt returns 0 for a missing key, so 0 is treated as no group and the
            // account-number lookup runs instead.
            if (groupId != 0) {
                groupVM = ActorSDKMessenger.messenger().getGroup(groupId)
            }

            accountNumber = bundle.getString(ACCOUNT_NUMBER_KEY, "")
            tenantCode = bundle.getString(TENANT_CODE_KEY, "")
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAccountEditTitleBinding {
        return FragmentAccountEditTitleBinding.inflate(
            layoutInflater,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        binding.txtTitleTV.typeface = Fonts.bold()

        if (groupVM != null) {
            getAccountDetailWithGroupId()
        } else {
            getAccountDetailWithAccountNumber()
        }

        binding.doneIV.setOnClickListener {
            changeTitleAccount()
        }
    }

    private fun getAccountDetailWithAccountNumber() {
        val walletViewModel: WalletViewModel =
            ViewModelProvider(this).get(WalletViewModel::class.java)
        // Runs on the main thread so the result can update the view directly, and the job is
        // cancelled with the fragment's lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            val thirdAccount = walletViewModel.getWalletAccount(
                accountNumber = accountNumber, tenantCode = tenantCode
            )

            if (thirdAccount != null) {
                bindAccount(thirdAccount.accountNumber, thirdAccount.description)
            } else {
                toast(R.string.error)
                dismiss()
            }
        }
    }

    private fun getAccountDetailWithGroupId() {
        groupVM?.let {
            execute(
                ActorSDKMessenger.messenger().getModuleContext().getWalletModule().getThirdAccounts(
                    groupVM!!.id.toLong()
                )
            ).then { accounts ->
                if (accounts.isNotEmpty()) {
                    // Only the first returned account is shown; an empty list leaves the field
                    // blank and the sheet open with no message.
                    val account = accounts[0]
                    bindAccount(account.accountNumber, account.description)
                }
            }.failure {
                it.printStackTrace()
                toast(R.string.error)
                dismiss()
            }
        } ?: run {
            toast(R.string.error)
            dismiss()
        }
    }

    private fun bindAccount(accountNumber: String, description: String) {
        // Replaces the stored number with the loaded account's, so the save targets the account
        // that was shown.
        this.accountNumber = accountNumber
        binding.accountEditTitleTIE.setText(description)
    }

    private fun changeTitleAccount() {
        // A tap on done before any number is known, such as in the group path before the lookup
        // returns, sends nothing.
        if (accountNumber.isNotEmpty()) {
            execute(
                ActorSDKMessenger.messenger().getModuleContext().getWalletModule().changeAccountDescription(
                    accountNumber,
                    binding.accountEditTitleTIE.text.toString()
                )
            ).then {
                // Closes only after the change is accepted; on failure the sheet stays open with
                // the typed text for another try.
                dismiss()
            }.failure {
                val rpcException = it as RpcException
                toast(
                    WalletConstants.getWalletErrorText(
                        rpcException.tag, requireContext()
                    )
                )
                Log.d("AccountManagement", "error=${rpcException.tag}")
                it.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * AccountManagementFragment writes this key as the literal "groupId", so the two must stay
         * equal.
         */
        const val GROUP_ID_KEY = "groupId"
        const val ACCOUNT_NUMBER_KEY = "accountNumber"
        const val TENANT_CODE_KEY = "tenantCode"
    }
}
