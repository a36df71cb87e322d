package im.actor.sdk.controllers.group

import android.os.Bundle

import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Chooses the reactions allowed in the group of the extra group_id (read by the fragment).
 */
class ReactionManagementActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(ReactionMangmentFragment(), false)
        }
    }
}
