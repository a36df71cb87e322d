/*
 * Shows the signed-in user's wallet receive QR code for an account named in the activity's intent,
 * with avatar, name and verified badge, and lets the user copy the code or export it as a JPG or
 * PDF. onCreate reads the account number and tenant code and finishes the activity if either is
 * blank. onViewCreated either renders a QR string cached in messenger preferences for that exact
 * tenant-account pair, or loads the account through WalletViewModel and calls requestQRCode. The
 * qrCode field is shared state: it is set from the cache or the server reply and feeds the
 * renderer, the clipboard and the export layout. initButtons runs only once a code exists, so the
 * copy and export listeners are attached only after that.
 */
package im.actor.core.modules.wallet.controller

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.runtime.Log
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.WalletQrExportBinding
import im.actor.sdk.databinding.WalletShowQrFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WalletShowQRFragment : BaseViewBindingFragment<WalletShowQrFragmentBinding>() {

    var accountNumber: String? = null
    var tenantCode: String? = null

    private var qrCode: String? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_operation_receive_qr)
        // Both extras are required; onViewCreated repeats the blank check before it uses them with
        // the non-null operator.
        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        tenantCode = requireActivity().intent.getStringExtra("PARAM_2")
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) {
            finishActivity()
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletShowQrFragmentBinding {
        return WalletShowQrFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(res: View, savedInstanceState: Bundle?) {
        super.onViewCreated(res, savedInstanceState)
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) return
        val user = users().get(myUid())
        binding.walletShowQRAvatar.init(Screen.dp(48.toFloat()), 20f)
        binding.walletShowQRAvatar.bind(user)
        bind(binding.walletShowQRNameTV, user.completeName)
        // The badge goes in the left drawable slot under RTL and the right slot otherwise, so it
        // always trails the name; the tint -0x1 is the Int 0xFFFFFFFF, opaque white.
        bind(user.isVerified) { verified, _ ->
            val icon = ActorStyle.tintDrawable(R.drawable.ic_verified, -0x1, context)
            if (LayoutUtil.isRTL) {
                binding.walletShowQRNameTV.setCompoundDrawablesWithIntrinsicBounds(
                    if (verified) icon else null,
                    null,
                    null,
                    null
                )
            } else {
                binding.walletShowQRNameTV.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    if (verified) icon else null,
                    null
                )
            }
        }

        // Show the QR code cached for this account if present, otherwise fetch it for the account
        qrCode = messenger().preferences.getString("wallet-qr")
            .takeIf { messenger().preferences.getString("wallet-qr-account") == "$tenantCode-$accountNumber" }
        // The cache is used only when the stored key matches this screen, e.g. tenant T1 and
        // account 12345 need "T1-12345"; otherwise takeIf yields null and the code is fetched.
        if (!qrCode.isNullOrBlank()) {
            LayoutUtil.renderQR(requireActivity(), qrCode!!, binding.walletShowQRIV)
            initButtons()
        } else {
            val vm = ViewModelProvider(this).get(WalletViewModel::class.java)
            lifecycleScope.launch(Dispatchers.Main) {

                // getWalletAccount is called from the coroutine; if it returns null, no QR is
                // rendered and no buttons are wired.
                val account = vm.getWalletAccount(accountNumber!!, tenantCode!!)
                account?.also {
                    requestQRCode(it)
                }
            }
        }
    }

    private fun initButtons() {
        binding.walletShowQRCopyBT.setOnClickListener {
            // context is null once the fragment is detached; the safe calls then skip setting the
            // clip.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("QR-Code", qrCode)
            clipboard?.setPrimaryClip(clip)
            toast(R.string.toast_copied)
            AnalyticsEvents.Wallet.walletQrCodeCopyToClipBoard()
        }
        binding.walletShowQRSaveImageBT.setOnClickListener {
            AnalyticsEvents.Wallet.walletQrCodeSaveAsImage()
            val exportLayout = buildExportLayout()
            // The export view is measured at exactly 360 by 420 dp, so its size does not depend on
            // the device's screen.
            exportLayout.measure(
                View.MeasureSpec.makeMeasureSpec(Screen.dp(360f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Screen.dp(420f), View.MeasureSpec.EXACTLY)
            )
            LayoutUtil.makeJPG(
                exportLayout,
                "${LayoutUtil.getEnglishString(context, R.string.app_name)}_QR-Code",
                binding.root
            )
        }
        binding.walletShowQRSavePDFBT.visibility = View.VISIBLE
        binding.walletShowQRSavePDFBT.setOnClickListener {
            AnalyticsEvents.Wallet.walletQrCodeSaveAsPdf()
            val exportLayout = buildExportLayout()
            exportLayout.measure(
                View.MeasureSpec.makeMeasureSpec(Screen.dp(360f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Screen.dp(420f), View.MeasureSpec.EXACTLY)
            )
            LayoutUtil.makePdf(
                exportLayout,
                "${LayoutUtil.getEnglishString(context, R.string.app_name)}_QR-Code",
                binding.root
            )
        }
    }

    private fun buildExportLayout(): View {
        // Reuses the export layout if it is already in the fragment's view; otherwise it inflates
        // one, using walletShowQRDummySV only for layout params without attaching it.
        val exportBinding = binding.root.findViewById<View>(R.id.walletQRExportLL)
            ?.let { WalletQrExportBinding.bind(it) }
            ?: WalletQrExportBinding.inflate(
                LayoutInflater.from(requireContext()),
                binding.walletShowQRDummySV,
                false
            )

        exportBinding.walletQRExportTitleTV.text = getString(
            R.string.wallet_export_title,
            getString(R.string.app_name),
            binding.walletShowQRNameTV.text
        )
        exportBinding.walletQRExportCodeTV.text = qrCode
        // Copies the drawable already drawn by renderQR rather than rendering the code again, so
        // the export depends on that render having run.
        exportBinding.walletQRExportIV.setImageDrawable(binding.walletShowQRIV.drawable)

        return exportBinding.root
    }

    /**
     * Asks the wallet module for a code by the account's currency code, then caches the result
     * under the tenant-account key so the next visit skips the request.
     */
    fun requestQRCode(walletAccountModel: WalletAccountModel) {
        messenger().moduleContext
            .walletModule
            .getWalletQRCode(walletAccountModel.currencyCode)
            .then {
                // Set before initButtons because the copy and export handlers read this field.
                qrCode = it
                LayoutUtil.renderQR(requireActivity(), it, binding.walletShowQRIV)
                messenger().preferences.putString("wallet-qr", it)
                messenger().preferences.putString("wallet-qr-account", "$tenantCode-$accountNumber")
                initButtons()
                Log.d("wallet-qr", it)

            }.failure {
                it.printStackTrace()
                // Errors that are not RpcException pass a null tag to getWalletErrorText.
                val text = WalletConstants.getWalletErrorText((it as? RpcException)?.tag, requireContext())
                toast(text)
            }
    }
}
