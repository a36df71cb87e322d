/*
 * Base for paging adapters that list a peer's messages. It diffs pages by message rid and carries
 * the pick mode, an optional click callback and a list of selected ids for subclasses to use.
 */
package im.actor.sdk.controllers.media.sharedmedia.base.view.adapter

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil

import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment

abstract class BaseDocumentAdapter<VH : BaseDocumentViewHolder<*>>(
    val peer: Peer,
    protected val pickMode: BaseDocumentFragment.Companion.PickMode,
    protected val onItemClickCallback: ((item: MessageModel) -> Unit)? = null
) : PagingDataAdapter<MessageModel, VH>(COMPARATOR) {

    val selectedIds = ArrayList<Long>()

    companion object {
        // Two items are the same row when their rids match. Contents are compared with
        // MessageModel's equals, so a changed item with the same rid is rebound in place rather
        // than moved.
        private val COMPARATOR = object : DiffUtil.ItemCallback<MessageModel>() {
            override fun areItemsTheSame(
                oldItem: MessageModel, newItem: MessageModel
            ): Boolean {
                return oldItem.rid == newItem.rid
            }

            override fun areContentsTheSame(
                oldItem: MessageModel, newItem: MessageModel
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
