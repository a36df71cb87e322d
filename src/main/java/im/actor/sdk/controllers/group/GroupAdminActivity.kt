/*
 * Hosts GroupAdminFragment for the group id in the group_id extra (0 when absent), adding it only
 * on a fresh start so a recreated activity keeps its restored fragment.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle

import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Administers the group of the extra group_id.
 */
class GroupAdminActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(GroupAdminFragment.create(intent.getIntExtra("group_id", 0)), false)
        }
    }
}
