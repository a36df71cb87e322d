/*
 * Fills a showcase row item's avatar and title from the user or group its uid names, and makes the
 * item open that peer when tapped. Adapters implement the interface and call the default method
 * each time they bind a view.
 */
package im.actor.core.modules.showcase.view.adapter

import android.view.View
import android.widget.TextView
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.avatar.AvatarView

interface BaseListItemAdapter {

    fun bindCategoryItem(
        model: RowItemModel,
        fragment: BaseShowcaseFragment<*>,
        itemView: View,
        avatar: AvatarView,
        title: TextView
    ) {
        // uid must be non-null. If the peer is neither private nor group, or the user or group is
        // not found, the avatar and title are left untouched, so a reused view keeps its old
        // content.
        val peer = Peer.fromUniqueId(model.uid!!)
        if (peer.peerType == PeerType.PRIVATE) {
            ActorSDKMessenger.users().getOrNull(peer.peerId.toLong())?.let { user ->
                avatar.bind(user)
                title.text = user.completeName.get()
            }
        } else if (peer.peerType == PeerType.GROUP) {
            ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.let { group ->
                avatar.bind(group)
                title.text = group.name.get()
            }
        }

        itemView.setOnClickListener {
            ActorSDKLauncher.openPeer(fragment.requireActivity() as BaseActivity, peer)
        }
    }
}
