package im.actor.sdk.controllers.group

import android.os.Bundle

import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.compose.GroupUsersFragment

/**
 * Invites contacts into the group of the extra group_id; the result carries ADD_MEMBER_KEY
 * "success" once they are invited.
 */
class AddMemberActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(GroupUsersFragment.create(intent.getIntExtra("group_id", 0), null), false)
        }
    }
}
