package im.actor.sdk.controllers.group.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.sdk.databinding.FragmentAccountTransferCashBinding
import im.actor.sdk.view.FullBottomSheetFragment

/**
 * Full-screen bottom sheet that inflates the transfer cash layout and calls init once the view
 * exists; AccountManagementFragment shows it with no arguments, so it reads no group or account.
 */
class AccountTransferCash : FullBottomSheetFragment<FragmentAccountTransferCashBinding>() {

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAccountTransferCashBinding {
        return FragmentAccountTransferCashBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

    }
}
