package im.actor.sdk.controllers.media.sharedmedia.base.view.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel

/**
 * A row of a shared-document list, shown through its view binding.
 */
abstract class BaseDocumentViewHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root) {

    abstract fun bind(messageModel: MessageModel)
}
