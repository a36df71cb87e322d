/*
 * Hosts a MemberFragment under the blocked-members title. The fragment is added only when there is
 * no saved state, because a recreated activity restores it on its own.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.media.sharedmedia.member.controller.MemberFragment

class GroupBlockedMembersActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setTitle(R.string.group_blocked_members)
        if (savedInstanceState == null) {
            val fragment = MemberFragment()
            this.showFragment(fragment, false)
        }
    }
}
