/*
 * Runs the second step of the wallet authentication flow. It inflates the step's layout, sets a
 * fixed description and watches the activity-scoped WalletAuthenticationViewModel's second-step
 * signal, calling goToThirdStep when that signal arrives. It also keeps the first account from a
 * fragment-scoped WalletViewModel, so a bottom sheet about insufficient charge can open the charge
 * screen for that account. init must build the dialog before showNotEnoughChargeDialog uses it.
 * The view binding is only valid between onCreateView and onDestroyView.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.databinding.WalletAuthenticationNotEnoughChargeDialogBinding
import im.actor.sdk.databinding.WalletAuthenticationPaymentFragmentBinding
import im.actor.sdk.util.LayoutUtil

class SecondStepPaymentFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so reading binding outside that window
     * throws.
     */
    private var _binding: WalletAuthenticationPaymentFragmentBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: WalletAuthenticationViewModel
    /**
     * Holds the first account of the latest non-empty list. It stays null until such a list
     * arrives and keeps its old value if a later emission is null or empty.
     */
    private var walletAccountModel: WalletAccountModel? = null
    private var authenticationDialog: BottomSheetDialog? = null
    /**
     * Read from the "param_key" argument; stays 0 when there are no arguments or the key is
     * absent.
     */
    private var param: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param = it.getInt("param_key")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WalletAuthenticationPaymentFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        initAuthenticationDialog()
        // Scoping to the activity gives this fragment the same view model instance as the other
        // authentication fragments in that activity.
        viewModel = ViewModelProvider(requireActivity()).get(WalletAuthenticationViewModel::class.java)
        // The view model is scoped to the fragment, and the observer is bound to
        // viewLifecycleOwner, so updates stop when the view is destroyed.
        ViewModelProvider(this).get(WalletViewModel::class.java).walletAccountsLive.observe(viewLifecycleOwner) {
            if (it != null && it.isNotEmpty()) {
                walletAccountModel = it[0]
            }
        }

        binding.walletAuthenticationPaymentTV.text = getString(R.string.wallet_authentication_description_cost_free)
        subscribeObserverCanStartSecondStep()
    }

    private fun subscribeObserverCanStartSecondStep() {
        viewModel.getCanProcessSecondStep().observe(viewLifecycleOwner) {
            // Only a non-null result from getContentIfNotHandled advances the flow. A null
            // emission, or one whose content getContentIfNotHandled does not return, does nothing.
            val isOkToSecondStep = it?.getContentIfNotHandled()
            if (isOkToSecondStep != null) {
                viewModel.goToThirdStep()
            }
        }
    }

    private fun initAuthenticationDialog() {
        authenticationDialog = BottomSheetDialog(
            requireContext(),
            R.style.BottomSheetDialogAboveKeyboard
        )
        // On show, this forces the sheet fully expanded rather than leaving it at peek height. The
        // !! throws if the dialog has no design_bottom_sheet container.
        this.authenticationDialog?.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val design_bottom_sheet =
                bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            BottomSheetBehavior.from<FrameLayout>(design_bottom_sheet!!).state =
                BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun showNotEnoughChargeDialog() {
        // The content is rebuilt on each call and placed into the single dialog made by
        // initAuthenticationDialog. If init has not run, the safe calls make the dialog steps do
        // nothing.
        val walletAuthChargeBinding =
            WalletAuthenticationNotEnoughChargeDialogBinding.inflate(
                layoutInflater
            )
        walletAuthChargeBinding.imgClose.setOnClickListener {
            authenticationDialog?.dismiss()
        }
        // The string resource is filled with "0" as its argument, and the result is passed through
        // LayoutUtil.formatNumber.
        walletAuthChargeBinding.txtDescription.text =
            LayoutUtil.formatNumber(getString(R.string.wallet_authentication_description_not_enough_charge, "0"))
        walletAuthChargeBinding.walletOperationChargeLL.setOnClickListener {
            // Tapping does nothing until an account has loaded. After that, a tap logs the
            // analytics event, opens the charge screen for that account and closes the sheet.
            walletAccountModel?.let {
                AnalyticsEvents.Wallet.walletChargeOpen()
                startActivity(
                    WalletIntents.openChargeFrag(
                        requireActivity(),
                        walletAccountModel!!
                    )
                )
                authenticationDialog?.dismiss()
            }
        }
        authenticationDialog?.setContentView(walletAuthChargeBinding.root)
        authenticationDialog?.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
