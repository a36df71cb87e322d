/*
 * Opens the shop screen. It reads the peer from the launching intent and tells the messenger that
 * conversation is open. It then hands the shop module, HomeFragment as the start fragment and the
 * shop menu to the base activity.
 */
package im.actor.core.modules.shop.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.shop.ShopModule
import im.actor.sdk.util.ActorSDKMessenger

class ShopActivity : EntityActivity<ShopModule>(GroupType.SHOP) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent carries no chat_peer extra, the id falls back to 0.
        val peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0))
        ActorSDKMessenger.messenger().onConversationOpen(peer)
        initialize(ActorSDKMessenger.messenger().shopModule, HomeFragment::class.java, true, im.actor.sdk.R.menu.shop)
    }
}
