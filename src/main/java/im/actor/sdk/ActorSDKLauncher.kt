package im.actor.sdk

import android.content.Context
import android.content.Intent

import im.actor.core.entity.Peer
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.profile.ProfileActivity

/**
 * Opens a user's profile, or a peer's chat.
 */
object ActorSDKLauncher {

    @JvmStatic
    fun startProfileActivity(context: Context?, uid: Int) {
        context?.startActivity(Intent(context, ProfileActivity::class.java).putExtra("uid", uid))
    }

    @JvmStatic
    fun openPeer(activity: BaseActivity, peer: Peer) {
        activity.startActivity(Intents.openDialog(peer, false, activity))
    }
}
