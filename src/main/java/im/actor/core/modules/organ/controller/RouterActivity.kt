package im.actor.core.modules.organ.controller

import android.os.Bundle
import im.actor.core.modules.organ.controller.mailbox.MailboxFragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * The organ's screens, by the "FRAGMENT_ID" extra (see OrganIntents): 100 the organs, 101 an
 * organ's inbox.
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                100 -> showFragment(OrgansFragment(), false)
                101 -> showFragment(MailboxFragment(), false)
            }
        }
    }
}
