package im.actor.sdk

import android.content.Context
import android.content.Intent

import im.actor.core.entity.Peer
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity

/**
 * Opens a user's profile, or a peer's chat.
 */
object ActorSDKLauncher {

    /**
     * The profile activity is named, so that its callers do not wait for the profile screens to
     * build.
     */
    @JvmStatic
    fun startProfileActivity(context: Context?, uid: Int) {
        context ?: return
        context.startActivity(Intent().setClassName(context, "im.actor.sdk.controllers.profile.ProfileActivity").putExtra("uid", uid))
    }

    @JvmStatic
    fun openPeer(activity: BaseActivity, peer: Peer) {
        activity.startActivity(Intents.openDialog(peer, false, activity))
    }
}
