/*
 * Shows a static description screen from a view binding, holding the binding only between
 * onCreateView and onDestroyView.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import im.actor.sdk.databinding.WalletAuthenticationDescriptionFragmentBinding

class FirstStepDescriptionFragment : Fragment() {
    private var _binding: WalletAuthenticationDescriptionFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =
            WalletAuthenticationDescriptionFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
