/*
 * Group account screen that shows the group's wallet account number and balance, and offers
 * editing its title, a money transfer sheet and closing the account. onCreate resolves the group
 * from the arguments, and the wallet calls below run only when that produced a group, passing its
 * id as a Long. Editing and transferring open bottom sheets in the child fragment manager, while
 * closing goes through a confirmation dialog before the request, whose success ends the host
 * activity.
 */
package im.actor.sdk.controllers.group.account

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.network.RpcException
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.CloseFinanceAccountAlertDialogBinding
import im.actor.sdk.databinding.FragmentAccountManagementBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

class AccountManagementFragment : BaseViewBindingFragment<FragmentAccountManagementBinding>() {
    private var groupVM: GroupVM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.account_management)

        val bundle = arguments
        if (bundle != null) {
            // Reads the literal key "groupId", which must match
            // AccountEditTitleFragment.GROUP_ID_KEY and the key GroupAccountManagementActivity
            // writes; a missing key yields 0.
            groupVM = ActorSDKMessenger.messenger().getGroup(bundle.getInt("groupId"))
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAccountManagementBinding {
        return FragmentAccountManagementBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        getAccountDetail()

        binding.accountManagementEditTitleContainerLL.setOnClickListener {
            val dialogEditTitle = AccountEditTitleFragment()
            val bundle = Bundle()
            // Only the group id is passed, so the sheet looks the account up by group; a null
            // group sends 0, which the sheet treats as no group and falls back to its
            // account-number lookup.
            bundle.putInt("groupId", groupVM?.id ?: 0)
            dialogEditTitle.arguments = bundle

            dialogEditTitle.show(
                childFragmentManager,
                "EducationFinanceAccountEditTitleFragment"
            )
        }

        binding.accountManagementTransferMoneyContainerLL.setOnClickListener {
            // Shown with no arguments, so the sheet receives no group or account.
            val accountTransferCash = AccountTransferCash()
            accountTransferCash.show(
                childFragmentManager,
                "EducationFinanceAccountTransferCash"
            )
        }

        binding.accountManagementCloseTV.setOnClickListener {
            showAlertDialogCloseAccount()
        }
    }

    private fun getAccountDetail() {
        groupVM?.let {
            execute(
                ActorSDKMessenger.messenger().getModuleContext().getWalletModule().getThirdAccounts(
                    groupVM!!.id.toLong()
                )
            )
                .then {
                    // Only the first returned account is displayed; an empty list, or a failure,
                    // leaves both text views as the layout set them and shows the user nothing.
                    if (it.isNotEmpty()) {
                        val firstAccount = it[0]
                        // formatNumber is applied to both the account number and the balance
                        // before each fills its string resource.
                        binding.accountManagementAccountDetailNumberTV.text = getString(
                            R.string.wallet_account_number,
                            LayoutUtil.formatNumber(
                                firstAccount.accountNumber
                            )
                        )
                        binding.accountManagementAccountDetailBalanceTV.text = getString(
                            R.string.wallet_balance,
                            LayoutUtil.formatNumber(firstAccount.balance)
                        )
                    }
                }
                .failure {
                    it.printStackTrace()
                }
        }
    }

    private fun showAlertDialogCloseAccount() {
        val alertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
        val alertDialogBinding =
            CloseFinanceAccountAlertDialogBinding.inflate(layoutInflater)

        alertDialogBuilder.setView(alertDialogBinding.root)
        val alertDialog = alertDialogBuilder.create()

        alertDialogBinding.cancelTV.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialogBinding.confirmTV.setOnClickListener {
            // Dismissing before the request means the dialog cannot be confirmed a second time
            // while the close is running.
            alertDialog.dismiss()

            closeAccount()
        }

        alertDialog.show()
    }

    private fun closeAccount() {
        groupVM?.let {
            execute(
                ActorSDKMessenger.messenger().getModuleContext().getWalletModule().closeAccount(
                    groupVM!!.id.toLong()
                )
            )
                .then {
                    Log.d("AccountManagement", "success close account=${it}")
                    toast(
                        R.string.account_close_success
                    )
                    // Ends the whole host activity, not only this fragment.
                    finishActivity()
                }
                .failure {
                    // On failure the screen stays open and shows the message WalletConstants maps
                    // from the RPC error tag.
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
}
