/*
 * Opens a form group's chat screen: it marks the conversation open, then hands control to
 * EntityActivity with the form module, HomeFragment and the form menu.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.form.FormModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The home of a form group (Intents.openDialog for GroupType.FORM), hosting HomeFragment.
 */
class FormActivity : EntityActivity<FormModule>(GroupType.FORM) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "chat_peer" extra falls back to unique id 0.
        ActorSDKMessenger.messenger().onConversationOpen(Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0)))
        // The true flag and the menu resource are passed through to EntityActivity.initialize.
        initialize(ActorSDKMessenger.messenger().formModule, HomeFragment::class.java, true, R.menu.form)
    }
}
