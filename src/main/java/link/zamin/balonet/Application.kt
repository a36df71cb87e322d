package link.zamin.balonet

import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.util.UpdateManager

/**
 * The app's application (named in the manifest): the SDK's, with the check for new versions.
 */
class Application : ActorSDKApplication() {

    lateinit var updateManager: UpdateManager

    override fun onCreate() {
        super.onCreate()
        updateManager = UpdateManager(this)
    }
}
