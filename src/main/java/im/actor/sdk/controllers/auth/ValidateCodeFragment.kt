/*
 * Shows the name from the arguments in the title and sends the typed code to the server. On
 * success, AuthActivity moves on to the first sync. On failure, the error text shows under the
 * field, and a code the server refuses shows auth_error_code_invalid.
 */
package im.actor.sdk.controllers.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentValidateCodeBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * Asks for the code that the server sent for the name; a right code signs the user in.
 */
class ValidateCodeFragment : BaseAuthFragment() {
    private var _binding: FragmentValidateCodeBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; checkNotNull throws outside that span.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentValidateCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was not built by create.
        binding.validateCodeTitleTV.text = getString(R.string.auth_code_title, requireArguments().getString(USERNAME))
        binding.validateCodeContinueBTN.setOnClickListener {
            // onSignedIn starts IntroActivity and finishes AuthActivity, so none of the sign-in
            // steps remain to go back to.
            execute(messenger().validateCode(binding.validateCodeET.text.toString().trim()))
                .then { authActivity.onSignedIn() }
                .failure { binding.validateCodeErrorTV.text = errorText(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val USERNAME = "username"

        /**
         * The name travels in the arguments, which survive recreation, unlike constructor
         * parameters.
         */
        fun create(username: String) = ValidateCodeFragment().apply {
            arguments = Bundle().apply { putString(USERNAME, username) }
        }
    }
}
