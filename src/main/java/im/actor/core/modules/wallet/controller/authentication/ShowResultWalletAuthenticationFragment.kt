/*
 * Shows the result screen of the wallet authentication flow, choosing its message from the integer
 * "param_key" argument. A value of 1 shows the finish text, 2 shows the formatted in-progress
 * text, and 3 shows the failure text plus a button. That button calls goToFirstStep on the
 * activity-scoped WalletAuthenticationViewModel. Any other value, including the default 0, leaves
 * the layout's own text unchanged.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentShowResultWalletAuthenticationBinding
import im.actor.sdk.util.LayoutUtil

class ShowResultWalletAuthenticationFragment : Fragment() {

    private var _binding: FragmentShowResultWalletAuthenticationBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: WalletAuthenticationViewModel

    /**
     * getInt returns 0 when the key is missing, and 0 matches no branch in init.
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
        _binding = FragmentShowResultWalletAuthenticationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        // The activity scope shares the view model instance with the other authentication steps,
        // so goToFirstStep acts on the flow's common state.
        viewModel = ViewModelProvider(requireActivity()).get(WalletAuthenticationViewModel::class.java)
        when (param) {
            1 -> binding.txtDescription.text = getString(R.string.wallet_authentication_finish_info)
            // Only this message is passed through LayoutUtil.formatNumber.
            2 -> binding.txtDescription.text =
                LayoutUtil.formatNumber(getString(R.string.wallet_authentication_in_progress_info))
            3 -> {
                binding.txtDescription.text = getString(R.string.wallet_authentication_fail_process_authentication_info)
                // The retry button is shown only in the failure case. For other values it keeps
                // whatever visibility the layout gives it.
                binding.walletOperationAuthenticationLL.visibility = View.VISIBLE
                binding.walletOperationAuthenticationLL.setOnClickListener {
                    viewModel.goToFirstStep()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding reference is released here, and any later read of binding throws.
        _binding = null
    }
}
