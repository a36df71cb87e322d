/*
 * Handles only group peers whose group type is SIGNAL and turns their conversation into a feed
 * model. getPosts creates a HomeVM and remembers it as the one open feed. Each later change
 * notification for that same peer rebuilds the feed from the conversation engine's current items.
 * Calling getPosts for another peer replaces the tracked feed, and destroy drops it. Message
 * updates, deletions and act calls are ignored.
 */
package im.actor.core.modules.signal

import android.app.Activity
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.signal.view.entity.HomeVM

/**
 * Processor module for signal groups: the posts of the group make its feed.
 */
class SignalModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * The feed last handed out by getPosts; it is null before the first call and after destroy.
     */
    private var home: HomeVM? = null

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        // Peers that are not groups return here, before the group lookup.
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType == GroupType.SIGNAL
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf()

    /**
     * The feed of the group, kept up to date while it is the one open.
     */
    fun getPosts(peer: Peer): HomeVM {
        val home = HomeVM(peer)
        this.home = home
        showPosts(home)
        return home
    }

    private fun showPosts(home: HomeVM) {
        // Only messages without a parentId count as posts, so replies are left out. Sorting by
        // date, newest first, turns dates 5, 9, 7 into 9, 7, 5.
        home.signals.change(context().messagesModule.getConversationEngine(home.peer).items
            .filter { it.parentId == null }.sortedByDescending { it.date })
    }

    override fun destroy() {
        super.destroy()
        home = null
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
        // Changes for any peer other than the open feed's peer are ignored.
        home?.takeIf { it.peer == peer }?.let { showPosts(it) }
    }

    override fun updateMessages(peer: Peer?, messages: MutableList<Message>, type: ChangeType?) {
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {
    }
}
