package im.actor.sdk.controllers.group

import android.os.Bundle

import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Shows the info of the group whose id the intent carries (extra group_id), which
 * GroupInfoFragment reads.
 */
class GroupInfoActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(GroupInfoFragment(), false)
        }
    }
}
