/*
 * Collects the national card serial for the authentication flow and, once the shared view model
 * signals that the fourth step may proceed, sends it to the wallet module for a personal-info
 * check. Each text edit passes the serial to the view model. The observer on
 * getCanProcessFourthStep then makes the network call. On a positive status it hands the upload
 * URL, headers and order id to goToFifthStep, and any failure is shown as a toast.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.core.network.RpcException
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentSecondStepEnterSerialAndBirthdayBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

class FourthStepEnterSerialFragment :
    BaseViewBindingFragment<FragmentSecondStepEnterSerialAndBirthdayBinding>() {
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentSecondStepEnterSerialAndBirthdayBinding {
        return FragmentSecondStepEnterSerialAndBirthdayBinding.inflate(inflater, container, false)
    }

    private lateinit var viewModel: WalletAuthenticationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Scoped to the activity, so every step fragment of the flow shares one instance and the
        // state it holds.
        viewModel =
            ViewModelProvider(requireActivity())
                .get(WalletAuthenticationViewModel::class.java)

        binding.serialNationalCartEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit pushes the trimmed text to the view model, so the view model holds the
            // latest entry.
            override fun afterTextChanged(s: Editable?) {
                val serialNationalCard = s?.trim().toString()
                viewModel.setSerialNationalCard(serialNationalCard)
            }
        })

        subscribeObserverCanStartSecondStep()
    }

    private fun subscribeObserverCanStartSecondStep() {
        viewModel.getCanProcessFourthStep().observe(viewLifecycleOwner) {
            // Only content not yet handled, and only a true value, triggers the check.
            it?.getContentIfNotHandled()?.let { canStart ->
                if (canStart) {
                    execute(
                        messenger()
                            .moduleContext
                            .walletModule
                            .checkPersonalInfo(binding.serialNationalCartEditText.text.toString())
                    )
                        .then { t ->
                            if (t.status()) {
                                // Turns the response's header entries into a plain key-to-value
                                // map; for a duplicate key, associate keeps the last entry.
                                val header: Map<String, String> =
                                    t.getHeaders()
                                        .associate { pair -> pair.key to pair.value }

                                viewModel.goToFifthStep(
                                    t.getUploadUrl(),
                                    header,
                                    t.getOrderId()
                                )
                            }
                        }.failure { e ->
                            e.printStackTrace()
                            // Only an RpcException carries a tag, and any other error passes null;
                            // getWalletErrorText turns that tag into the toast text.
                            val errorTag =
                            when (e) {
                                is im.actor.core.network.RpcException -> {
                                    e.tag
                                }
                                else -> {
                                    null
                                }
                            }
                            toast(WalletConstants.getWalletErrorText(errorTag, requireContext()))
                        }
                }
            }
        }
    }
}
