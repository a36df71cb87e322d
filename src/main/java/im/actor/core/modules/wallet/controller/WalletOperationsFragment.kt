/*
 * Shows one wallet account's name, number and balance with a row of operation buttons, and opens
 * the matching wallet screen for each button. The account is named by two intent extras read in
 * onCreate. onViewCreated then observes that account through a WalletViewModel, and each emission
 * rebinds the buttons, fills the text and tries to cache the account's QR code. A preferences flag
 * under authPrefKey gates receiving, withdrawing, QR caching and what onResume shows;
 * checkStatusAuthentication sets it when the server reports the user authenticated, or else opens
 * authentication at the step the server names.
 */
package im.actor.core.modules.wallet.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.wallet.controller.authentication.OldAuthDialog
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.runtime.Log
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.WalletOperationFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.showSafe
import im.actor.sdk.view.InfoBottomSheetDialog

class WalletOperationsFragment : BaseViewBindingFragment<WalletOperationFragmentBinding>() {
    private var accountNumber: String? = null
    private var tenantCode: String? = null
    /**
     * Last value emitted by the account LiveData, null before the first emission or when the
     * account is missing; authenticationPageLauncher and checkStatusAuthentication read it because
     * they run outside the observer.
     */
    private var walletAccountModel: WalletAccountModel? = null

    /**
     * Registered as a field because result launchers must be registered before the fragment is
     * started. On RESULT_OK it opens withdraw for the account now held in walletAccountModel; any
     * other result code, or a null account, does nothing.
     */
    private val authenticationPageLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        walletAccountModel?.let {
            if (result.resultCode == Activity.RESULT_OK)
                startActivity(WalletIntents.openOperationWithdraw(requireActivity(), it))
        }
    }
    /**
     * checkStatusAuthentication writes this same key as a literal, so both must change together.
     */
    private val authPrefKey = "is_user_authenticated_version2"

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        tenantCode = requireActivity().intent.getStringExtra("PARAM_2")

        // Both extras are needed to look up the account; init repeats this check, so no lookup or
        // observer is set up when either is null or blank.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) finishActivity()
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): WalletOperationFragmentBinding {
        return WalletOperationFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Scoped to this fragment, so the model lives as long as the fragment rather than the host
        // activity.
        val model = ViewModelProvider(this).get(WalletViewModel::class.java)

        // Hidden until onResume decides from the authentication flag whether to show it.
        binding.walletOperationShowQRLL.visibility = View.GONE

        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) return
        // The early return above guarantees both values are non-blank here.
        var walletAccountLive = model.getWalletAccountLive(accountNumber!!, tenantCode!!)
        // Each emission sets new click listeners that replace the old ones, so every button acts
        // on the latest account.
        walletAccountLive.observe(viewLifecycleOwner) { account ->
            walletAccountModel = account
            // walletAccountModel is updated before this check, so a null emission also clears the
            // account used by the launcher and the status check.
            if (account == null) return@observe

            // Runs on every emission, but only fetches when the cache holds no code for this
            // account.
            requestQRCode(account)

            // Operations other than show QR and transfer are only allowed on the main account
            val isMainAccount = true

            // With isMainAccount fixed at true, each handler below takes its first branch; charge
            // logs the event and opens the charge screen.
            binding.walletOperationChargeLL.setOnClickListener {
                if (isMainAccount) {
                    AnalyticsEvents.Wallet.walletChargeOpen()
                    startActivity(WalletIntents.openChargeFrag(requireActivity(), account))
                } else {
                    InfoBottomSheetDialog(requireContext())
                        .setInfoText(R.string.wallet_error_not_main_operations)
                        .setInfoTypeIcon(InfoBottomSheetDialog.InfoType.WARNING).show()
                }
            }

            // Show QR has no main-account check; onResume controls whether it is visible.
            binding.walletOperationShowQRLL.setOnClickListener {
                AnalyticsEvents.Wallet.walletQrCodeOpen()
                startActivity(WalletIntents.openShowQR(requireActivity(), account))
            }

            binding.walletOperationPayByScanLL.setOnClickListener {
                if (isMainAccount) {
                    AnalyticsEvents.Wallet.walletPayByScanOpen()
                    startActivity(WalletIntents.openScanQR(requireActivity(), account))
                } else {
                    InfoBottomSheetDialog(requireContext())
                        .setInfoText(R.string.wallet_error_not_main_operations)
                        .setInfoTypeIcon(InfoBottomSheetDialog.InfoType.WARNING).show()
                }
            }

            binding.walletOperationReceiveLL.setOnClickListener {
                if (isMainAccount) {
                    AnalyticsEvents.Wallet.walletReceiveOpen()
                    // Receive needs only the authPrefKey flag; without it a hint toast is shown
                    // instead of the voucher screen.
                    if (ActorSDKMessenger.messenger().preferences.getBool(authPrefKey, false)) {
                        startActivity(WalletIntents.openCreateVoucher(requireActivity(), toBack = true))
                    } else {
                        toast(R.string.wallet_operation_hint)
                    }
                } else {
                    InfoBottomSheetDialog(requireContext())
                        .setInfoText(R.string.wallet_error_not_main_operations)
                        .setInfoTypeIcon(InfoBottomSheetDialog.InfoType.WARNING).show()
                }
            }

            binding.walletOperationWithdrawLL.setOnClickListener {
                if (isMainAccount) {
                    // Withdraw checks two flags in order. Without authPrefKey a sheet offers the
                    // status check; with it but without is_user_authenticated the authentication
                    // page is launched, and withdraw opens only on an OK result. For example, true
                    // then false goes through the launcher, never straight to withdraw.
                    if (ActorSDKMessenger.messenger().preferences.getBool(authPrefKey, false)) {
                        if (ActorSDKMessenger.messenger().preferences.getBool("is_user_authenticated", false)) {
                            AnalyticsEvents.Wallet.walletWithdrawOpen()
                            startActivity(WalletIntents.openOperationWithdraw(requireActivity(), account))
                        } else {
                            authenticationPageLauncher.launch(WalletIntents.openAuthentication(requireActivity(), true))
                        }
                    } else {
                        InfoBottomSheetDialog(requireContext())
                            .setInfoText(R.string.wallet_operation_withdraw_auth_error)
                            .setInfoTypeIcon(InfoBottomSheetDialog.InfoType.WARNING)
                            .setActionText(R.string.wallet_authentication)
                            .setActionClick {
                                AnalyticsEvents.Wallet.walletAuthenticationOpen()
                                checkVersionAuthentication()
                                // The check started above is asynchronous, so the sheet is
                                // dismissed at once, not after the result arrives.
                                it.dismiss()
                            }.show()
                    }
                } else {
                    InfoBottomSheetDialog(requireContext())
                        .setInfoText(R.string.wallet_error_not_main_operations)
                        .setInfoTypeIcon(InfoBottomSheetDialog.InfoType.WARNING).show()
                }
            }

            binding.walletOperationTransferLL.setOnClickListener {
                AnalyticsEvents.Wallet.walletTransferOpen()
                startActivity(WalletIntents.openOperationTransfer(requireActivity(), account))
            }

            // A blank description falls back to the main-account label; otherwise the description
            // is put into the account name format.
            if (account.description.isBlank()) {
                binding.walletOperationAccountDetailNameTV.setText(R.string.wallet_main_account)
            } else {
                binding.walletOperationAccountDetailNameTV.text = getString(R.string.wallet_account_name, account.description)
            }
            binding.walletOperationAccountDetailNumberTV.text = getString(R.string.wallet_account_number, LayoutUtil.formatNumber(account.accountNumber))
            // The balance goes through LayoutUtil.formatNumber and then
            // Formatter.getSeparatedString before it is placed in the balance string.
            val amount = Formatter.getSeparatedString(LayoutUtil.formatNumber(account.balance.toString()), false)
            val amountString = getString(R.string.wallet_balance, amount)
            binding.walletOperationAccountDetailBalanceTV.text = amountString
        }
    }

    /**
     * Shows OldAuthDialog; success shows a toast, and failure maps the RpcException tag, or null
     * for any other error, to a message through WalletConstants.
     */
    private fun startOldAuthentication() {
        val context = requireContext()
        OldAuthDialog(context).onSuccess {
            toast(R.string.wallet_authentication_successful)
        }.onFailure {
            val tag = (it as? RpcException)?.tag
            toast(WalletConstants.getWalletErrorText(tag, requireContext()))
        }.showSafe()
    }

    /**
     * Entry point used by the withdraw sheet; it only delegates to checkStatusAuthentication.
     */
    fun checkVersionAuthentication() {
        checkStatusAuthentication()
    }

    /**
     * On a true status() it stores the flag, retries the QR fetch for the current account and
     * shows a toast. Otherwise an empty statusType opens authentication from the start, and a
     * named statusType picks the step to resume.
     */
    private fun checkStatusAuthentication() {
        execute(ActorSDKMessenger.messenger().moduleContext.walletModule.checkAuthentication()
            .then {
                Log.d("checkAuthentication", "status=${it.status()} type=${it.statusType}")
                if (it.status()) {
                    // Writing the flag before requestQRCode lets that call pass its own flag check
                    // and fetch the code.
                    ActorSDKMessenger.messenger().preferences.putBool("is_user_authenticated_version2", true)
                    requestQRCode(walletAccountModel)
                    toast(R.string.wallet_authentication_success)
                } else {
                    // The empty type is handled first because valueOf throws
                    // IllegalArgumentException for a name that isn't an enum constant.
                    if (it.statusType.isEmpty()) {
                        startActivity(WalletIntents.openAuthenticationActivity(requireActivity(), null))
                    } else {
                        // A non-empty type that names no AuthDoneStatus constant makes valueOf
                        // throw; constants not listed fall to the empty else and nothing opens.
                        when (WalletConstants.Companion.AuthDoneStatus.valueOf(it.statusType)) {
                            WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_REGISTER,
                            WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_PERSONAL_INFO,
                            WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_UPLOAD_SELF_VIDEO,
                            WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_REJECT -> {
                                startActivity(
                                    WalletIntents.openAuthenticationActivity(
                                        requireActivity(),
                                        WalletConstants.Companion.AuthDoneStatus.valueOf(it.statusType)
                                    )
                                )
                            }
                            // The serial-card step also passes the order id, upload URL and
                            // headers from the response to the authentication screen.
                            WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_REGISTER_SERIAL_CARD -> {
                                startActivity(
                                    WalletIntents.openAuthenticationActivity(
                                        requireActivity(),
                                        WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_REGISTER_SERIAL_CARD,
                                        it.orderId,
                                        it.uploadUrl,
                                        it.headers
                                    )
                                )
                            }
                            else -> {}
                        }
                    }
                }
            }.failure { it ->
                it.printStackTrace()
                // An expired token restarts authentication with no step; any other failure shows a
                // generic error toast.
                if (it is RpcException && it.tag == "TOKEN_EXPIRED") {
                    startActivity(WalletIntents.openAuthenticationActivity(requireActivity(), null))
                } else {
                    toast(R.string.error)
                }
            })
    }

    private fun requestQRCode(walletAccountModel: WalletAccountModel?) {
        // Null occurs before the first emission, or when the status check runs while no account is
        // held.
        if (walletAccountModel == null) return

        // The QR code is cached in preferences under "wallet-qr", with the account it was fetched
        // for under "wallet-qr-account". It is fetched by the account's currency code only when no
        // value is cached for this account and the user is authenticated. The result is only
        // stored here, not displayed.
        val owner = "${walletAccountModel.tenantCode}-${walletAccountModel.accountNumber}"
        // For tenantCode "A" and accountNumber "123" the owner is "A-123"; a code cached for
        // another owner reads as null, so switching accounts triggers a new fetch.
        val qrCode = ActorSDKMessenger.messenger().preferences.getString("wallet-qr")
            .takeIf { ActorSDKMessenger.messenger().preferences.getString("wallet-qr-account") == owner }
        if (qrCode.isNullOrBlank()) {
            // Without the flag nothing is fetched; checkStatusAuthentication calls this again
            // right after setting it.
            if (ActorSDKMessenger.messenger().preferences.getBool(authPrefKey, false))
                ActorSDKMessenger.messenger().moduleContext.walletModule.getWalletQRCode(walletAccountModel.currencyCode)
                    .then {
                        ActorSDKMessenger.messenger().preferences.putString("wallet-qr", it)
                        // The owner is stored with the code so the lookup above matches on the
                        // next call for this account.
                        ActorSDKMessenger.messenger().preferences.putString("wallet-qr-account", owner)
                        Log.d("wallet-qr", it)
                    }.failure {
                        it.printStackTrace()
                        val tag = (it as? RpcException)?.tag
                        // Errors that are not an RpcException pass a null tag, and WalletConstants
                        // picks the text.
                        toast(WalletConstants.getWalletErrorText(tag, requireContext()))
                    }
        }
    }

    /**
     * Runs on every resume, so coming back from an authentication that set the flag shows the QR
     * button and hides the hint.
     */
    override fun onResume() {
        super.onResume()
        if (ActorSDKMessenger.messenger().preferences.getBool(authPrefKey, false)) {
            binding.walletOperationHintTV.visibility = View.GONE
            binding.walletOperationShowQRLL.visibility = View.VISIBLE
        } else {
            binding.walletOperationHintTV.visibility = View.VISIBLE
            binding.walletOperationShowQRLL.visibility = View.GONE
        }
    }
}
