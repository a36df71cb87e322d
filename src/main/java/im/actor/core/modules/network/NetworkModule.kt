package im.actor.core.modules.network

import android.app.Activity
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise

/**
 * Processor module for network groups. A member's position in the network is kept in a group ext
 * entry per member.
 */
class NetworkModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType == GroupType.NETWORK
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf()

    fun getMemberPosition(peer: Peer, uid: Int): String? =
        (getExt(peer, "meta-member-position-$uid") as? ApiStringValue)?.text

    fun setMemberPosition(peer: Peer, uid: Int, position: String): Promise<Void> =
        addExt(peer, "meta-member-position-$uid", ApiStringValue(position))

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }
}
