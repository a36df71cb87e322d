package im.actor.sdk.controllers.auth

import im.actor.core.network.RpcException
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment

/**
 * A step of signing in, shown by AuthActivity: language, name, then the code.
 */
abstract class BaseAuthFragment : BaseFragment() {

    protected val authActivity: AuthActivity
        get() = requireActivity() as AuthActivity

    protected fun startSignIn() {
        authActivity.showFragment(SignInFragment(), true)
    }

    protected fun startValidateCode(username: String) {
        authActivity.showFragment(ValidateCodeFragment.create(username), true)
    }

    /**
     * What to tell the user about a failed step: the server's refusal of the code, else its
     * message.
     */
    protected fun errorText(e: Exception): String =
        if (e is RpcException && e.tag == "CODE_INVALID") getString(R.string.auth_error_code_invalid)
        else e.message ?: getString(R.string.error)
}
