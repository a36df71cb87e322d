/*
 * Host activity that copies the launching intent's group_id extra into the groupId argument of
 * AccountManagementFragment and shows that fragment.
 */
package im.actor.sdk.controllers.group.account

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class GroupAccountManagementActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped on recreation, because the fragment manager restores the fragment that is
        // already there.
        if (savedInstanceState == null) {
            val fragment = AccountManagementFragment()
            val bundle = Bundle()
            bundle.putInt("groupId", intent.getIntExtra("group_id", 0))
            fragment.arguments = bundle
            showFragment(fragment, false)
        }
    }
}
