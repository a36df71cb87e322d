/*
 * Picks which user profile to show from the launching intent, either an integer "uid" extra or,
 * failing that, a number parsed from the intent's data path. The current user's own id is sent to
 * the settings screen instead, and an id that can't be parsed or isn't among the known users
 * closes the activity with a toast. A valid id is written back onto the intent as a chat peer id,
 * logged to analytics, and shown in a ProfileFragment.
 */
package im.actor.sdk.controllers.profile

import android.os.Bundle
import android.widget.Toast

import im.actor.core.entity.Peer
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users

class ProfileActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var uid = intent.getIntExtra("uid", 0)
        // An id of 0 means the extra was absent, so the id is parsed from the data path instead.
        if (uid == 0) {
            try {
                // The user id is the third segment of the link path
                val path = intent.data!!.path!!.replace(")", "")
                // The leading slash yields an empty first element, so "/user/42" splits to ["",
                // "user", "42"] and index 2 is 42.
                val strArr = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                uid = strArr[2].toInt()
            } catch (e: Exception) {
                cannotFindUser()
                return
            }

        }

        if (uid == myUid()) {
            openMyProfile()
            return
        }

        if (users().getOrNull(uid.toLong()) == null) {
            cannotFindUser()
            return
        }

        intent.putExtra("chat_peer", Peer.user(uid).uniqueId)

        AnalyticsEvents.Profile.profileOpened(uid)

        showFragment(ProfileFragment.create(uid), false)
    }

    private fun cannotFindUser() {
        Toast.makeText(this, getString(R.string.profile_cant_find_user), Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun openMyProfile() {
        ActorSDK.sharedActor().startSettingActivity(this)
        finish()
    }
}
