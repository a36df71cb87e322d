/*
 * A bottom sheet dialog that takes a ten-digit national code, checks it, asks for confirmation and
 * then submits it through the wallet module. Pressing Enter on the field and tapping the send icon
 * both go through sendAuth. A confirmed, successful request sets the is_user_authenticated
 * preference, calls onSuccess and dismisses the sheet. A failure calls onFailure and dismisses it.
 * Callers attach the callbacks with the chainable onSuccess and onFailure methods.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.BaseBottomSheetDialog
import im.actor.sdk.databinding.WalletAuthenticationDialogBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.showSafe

class OldAuthDialog(context: Context): BaseBottomSheetDialog(context, R.style.BottomSheetDialogAboveKeyboard) {

    var onSuccess: (() -> Unit)? = null
    var onFailure: ((Exception) -> Unit)? = null

    init {
        val binding = WalletAuthenticationDialogBinding.inflate(layoutInflater)

        // Consumes only the Enter key-down, so the key-up and all other keys still reach the
        // field.
        binding.walletAuthNationalCodeET.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                sendAuth(binding.walletAuthNationalCodeET.text.toString(), binding)
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        binding.walletAuthSendIV.setOnClickListener {
            sendAuth(binding.walletAuthNationalCodeET.text.toString(), binding)
        }


        setContentView(binding.root)
        val inputManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(binding.root, InputMethodManager.SHOW_FORCED)

        // Expands the sheet fully each time it is shown; design_bottom_sheet is looked up at that
        // point, after the dialog's layout exists.
        setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun sendAuth(nationalCode: String, viewBinding: WalletAuthenticationDialogBinding) {
        // matches requires the whole string to be exactly ten characters, each an ASCII digit or a
        // code point from U+06F0 to U+06F9. For example, "0012345678" passes, while nine digits or
        // an added space fails.
        val isValid = nationalCode.matches(Regex("([0-9]|[\u06f0-\u06f9]){10}"))
        if (!isValid) {
            LayoutUtil.toast(
                R.string.wallet_authentication_not_valid,
                viewBinding.root
            )
            return
        }
        MaterialAlertDialogBuilder(mContext)
            .setTitle(R.string.dialog_are_you_sure)
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                val promise =
                    messenger().moduleContext.walletModule.setWalletUserInfo(
                        "",
                        "",
                        nationalCode,
                        "",
                        ""
                    )
                // The request starts only after the user taps yes; tapping no closes just the
                // confirmation and leaves this sheet open.
                execute(promise)
                    .then {
                        messenger().preferences.putBool("is_user_authenticated", true)
                        onSuccess?.invoke()
                        dismiss()
                    }
                    .failure {
                        it.printStackTrace()
                        onFailure?.invoke(it)
                        dismiss()
                    }
            }
            .setNegativeButton(R.string.dialog_no) { dialog, _ -> dialog.dismiss() }
            .showSafe()
    }

    /**
     * Returns this so the setters can chain, as in OldAuthDialog(ctx).onSuccess { }.onFailure { }.
     */
    fun onFailure(onFailure: ((Exception) -> Unit)? = null): OldAuthDialog {
        this.onFailure = onFailure
        return this
    }

    fun onSuccess(onSuccess: (() -> Unit)): OldAuthDialog {
        this.onSuccess = onSuccess
        return this
    }
}
