/*
 * Hosts a web channel: it resolves the peer from the chat_peer extra and reports the conversation
 * as opened. It then shows HomeFragment with the web menu through the web module. Back presses go
 * to HomeFragment's embedded browser first and fall through to the default only when it does not
 * consume them.
 */
package im.actor.core.modules.web.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.web.WebModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger

class WebActivity : EntityActivity<WebModule>(GroupType.WEBCHANNEL) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uniquePeerId = intent.getLongExtra("chat_peer", 0)
        val peer = Peer.fromUniqueId(uniquePeerId)
        messenger().onConversationOpen(peer)

        initialize(messenger().webModule, HomeFragment::class.java, true, R.menu.web)
        setCanSwipe(false)
    }

    /**
     * The toolbar back arrow closes the activity outright, skipping the browser history handled in
     * onBackPressed.
     */
    override fun onBackToolbarPress() {
        finish()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (currentFragment is HomeFragment) {
            if (currentFragment.onBackPressed())
                return
        }
        super.onBackPressed()
    }

}
