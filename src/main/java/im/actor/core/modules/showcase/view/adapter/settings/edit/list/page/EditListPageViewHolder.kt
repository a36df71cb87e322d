/*
 * Displays one draggable row on the list-editing screen. It shows the row's peer avatar and name,
 * dims pending items, deletes the item after the user confirms, and opens the peer when the row is
 * tapped. The click listeners are set up once in init and read the peer and model that bind last
 * stored, so taps do nothing before the first bind. Rebinding an item with the same randomId only
 * refreshes the pending look and the stored model, and skips the peer lookup.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.list.page

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.ShowcaseListEditItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class EditListPageViewHolder(private val fragment: BaseShowcaseFragment<*>,
                             private val binding: ShowcaseListEditItemBinding) :
    DragItemAdapter.ViewHolder(binding.root, R.id.showcaseEditRowHandle, false) {

    private var peer: Peer? = null

    private var rowItemModel: RowItemModel? = null

    init {
        binding.showcaseListAvatar.init(Screen.dp(40f), 20f)

        // The confirmed delete removes the message with this item's randomId from the fragment's
        // current peer through the module.
        binding.showcaseDeleteIV.setOnClickListener {
            rowItemModel?.let { itemModel ->
                MaterialAlertDialogBuilder(fragment.requireActivity())
                    .setTitle(R.string.showcase_alert_delete_item)
                    .setPositiveButton(R.string.dialog_delete) { _, _ ->
                        fragment.module.deleteMessages(fragment.requirePeer(), longArrayOf(itemModel.randomId))
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .show()
            }
        }
        itemView.setOnClickListener {
            peer?.let { peer ->
                ActorSDKLauncher.openPeer(fragment.requireActivity() as BaseActivity, peer)
            }
        }
    }

    fun bind(itemModel: RowItemModel) {
        val pendingIV = binding.showcasePendingIV
        // Pending state is applied before the same-item check below, so a status change still
        // updates the look even when the rest of bind is skipped.
        if (itemModel.isPending) {
            binding.root.alpha = 0.5f
            pendingIV.visible()
        } else {
            binding.root.alpha = 1f
            pendingIV.gone()
        }
        // The same randomId means the avatar and name already on screen still match, so only the
        // model is swapped.
        if (rowItemModel != null) {
            if (itemModel.randomId == rowItemModel!!.randomId) {
                rowItemModel = itemModel
                return
            }
        }
        // uid must be non-null, or the !! throws. For peer types other than PRIVATE and GROUP, or
        // a user or group not found, the avatar and name keep whatever they showed before.
        peer = Peer.fromUniqueId(itemModel.uid!!)
        if (peer!!.peerType == PeerType.PRIVATE) {
            val user = ActorSDKMessenger.users().getOrNull(peer!!.peerId.toLong())
            user?.let {
                binding.showcaseListAvatar.bind(user)
                binding.showcasePeerNameTV.text = user.completeName.get()
            }
        } else if (peer!!.peerType == PeerType.GROUP) {
            val group = ActorSDKMessenger.groups().getOrNull(peer!!.peerId.toLong())
            group?.let {
                binding.showcaseListAvatar.bind(group)
                binding.showcasePeerNameTV.text = group.name.get()
            }
        }
        // Stored last, so the next bind compares against this item's randomId.
        rowItemModel = itemModel
    }
}
