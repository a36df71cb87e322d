package im.actor.core.modules.signal.controller

import android.os.Bundle
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * The signal groups (SignalFragment), which the chat list leaves out; the root's drawer opens it.
 */
class SignalsActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.signal)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            showFragment(SignalFragment(), false)
        }
    }
}
