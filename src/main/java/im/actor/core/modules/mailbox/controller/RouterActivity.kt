/*
 * Opens the mailbox screen named by the FRAGMENT_ID extra: 101 editor, 102 viewer, 103 number
 * format.
 */
package im.actor.core.modules.mailbox.controller

import android.os.Bundle
import im.actor.core.modules.mailbox.controller.settings.IdFormatFragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * The mailbox's screens, by the "FRAGMENT_ID" extra (see MailboxIntents).
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the screen itself, so it is added only on
        // first creation; any other id shows nothing.
        if (savedInstanceState == null) {
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                101 -> showFragment(ComposeFragment(), false)
                102 -> showFragment(ViewerFragment(), false)
                103 -> showFragment(IdFormatFragment(), false)
            }
        }
    }
}
