package im.actor.core.modules.wallet.controller

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import im.actor.core.modules.wallet.controller.authentication.OldAuthDialog
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.network.RpcException

/**
 * The one-field identity check (the national code, OldAuthDialog) as a screen of its own: it
 * finishes with RESULT_OK once the check passed, and without when the dialog is closed.
 */
class WalletAuthenticationFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        OldAuthDialog(requireContext())
            .onSuccess { requireActivity().setResult(Activity.RESULT_OK) }
            .onFailure {
                Toast.makeText(requireContext(), WalletConstants.getWalletErrorText((it as? RpcException)?.tag, requireContext()),
                    Toast.LENGTH_SHORT).show()
            }
            .apply { setOnDismissListener { activity?.finish() } }
            .show()
    }
}
