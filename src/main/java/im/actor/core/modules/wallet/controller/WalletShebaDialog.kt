package im.actor.core.modules.wallet.controller

import android.content.Context
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.BaseBottomSheetDialog
import im.actor.sdk.databinding.WalletShebaDialogBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * Registers or edits the bank account (sheba code, IR and 24 digits) that withdrawals go to.
 */
class WalletShebaDialog(context: Context, sheba: String? = null) : BaseBottomSheetDialog(context) {

    private var onSuccess: (() -> Unit)? = null
    private var onFailure: ((Exception) -> Unit)? = null

    init {
        val binding = WalletShebaDialogBinding.inflate(layoutInflater)
        binding.walletShebaET.setText(sheba)
        binding.walletShebaSendBT.setOnClickListener {
            val code = binding.walletShebaET.text.toString().trim().uppercase()
            if (!code.matches(Regex("(IR)?[0-9]{24}"))) {
                toast(R.string.wallet_error_incorrect_destination)
                return@setOnClickListener
            }
            execute(messenger().moduleContext.walletModule.setWalletUserInfo("", "", "", code, ""))
                .then {
                    onSuccess?.invoke()
                    dismiss()
                }.failure {
                    onFailure?.invoke(it)
                    dismiss()
                }
        }
        setContentView(binding.root)
    }

    fun onSuccess(onSuccess: () -> Unit): WalletShebaDialog {
        this.onSuccess = onSuccess
        return this
    }

    fun onFailure(onFailure: (Exception) -> Unit): WalletShebaDialog {
        this.onFailure = onFailure
        return this
    }
}
