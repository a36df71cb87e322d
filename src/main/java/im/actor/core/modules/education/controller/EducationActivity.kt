/*
 * Opens an education group screen. It reads the group's unique id from the intent and tells the
 * messenger that the conversation is open. It then hands the education module, HomeFragment, a
 * true flag and the education menu to the base activity's initialize.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.education.EducationModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

class EducationActivity : EntityActivity<EducationModule>(GroupType.EDUCATION) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra holds a long unique id, decoded by Peer.fromUniqueId; it defaults to 0 when
        // absent.
        val peerId = intent.getLongExtra("chat_peer", 0)
        val groupPeer = Peer.fromUniqueId(peerId)

        ActorSDKMessenger.messenger().onConversationOpen(groupPeer)

        initialize(
            ActorSDKMessenger.messenger().educationModule,
            HomeFragment::class.java, true,
            R.menu.education
        )
    }

}
