/*
 * Takes a name, asks the server to start a name sign-in, and on success pushes the code step with
 * that name; errors show under the field.
 */
package im.actor.sdk.controllers.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentSignInBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * Asks for the user's name; the server then sends a code for it.
 */
class SignInFragment : BaseAuthFragment() {
    private var _binding: FragmentSignInBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; checkNotNull throws outside that span.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.signInContinueBTN.setOnClickListener {
            val username = binding.signInNameET.text.toString().trim()
            // A blank name, or one made only of spaces, never reaches the server.
            if (username.isEmpty()) {
                binding.signInErrorTV.setText(R.string.error_can_not_be_empty)
                return@setOnClickListener
            }
            // startValidateCode adds the code step to the back stack, so back returns to this
            // screen.
            execute(messenger().requestStartUsernameAuth(username))
                .then { startValidateCode(username) }
                .failure { binding.signInErrorTV.text = errorText(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets go of the views while only the fragment itself is kept.
        _binding = null
    }
}
