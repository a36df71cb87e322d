package im.actor.sdk.controllers.group

import android.os.Bundle

import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Changes whether the group of the extra group_id is public, internal or private.
 */
class GroupTypeActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(GroupTypeFragment.create(intent.getIntExtra("group_id", 0), false), false)
        }
    }
}
