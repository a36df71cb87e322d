package im.actor.core.modules.chats.view.adapter

import android.view.ViewGroup
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder
import im.actor.sdk.R
import im.actor.sdk.util.ViewUtils

/**
 * Shows the messages of one content type (photos with videos and animations, documents with
 * music, service messages with activity ones) or, for 10, 11 and 12, the date, unread and
 * encryption items, in the layout of that type.
 */
class DefaultLayouter(
    private val contentType: Int,
    private val creator: (MessagesAdapter, ViewGroup, Peer) -> AbsMessageViewHolder
) : BubbleLayouter {

    override fun isMatch(item: ChatItemModel): Boolean = when (item) {
        is ChatItemModel.MessageModel -> holderType(item.contentType) == contentType
        is ChatItemModel.ChatDateModel -> contentType == DATE
        is ChatItemModel.ChatUnreadModel -> contentType == UNREAD
        is ChatItemModel.ChatEncryptionModel -> contentType == ENCRYPTION
    }

    override fun onCreateViewHolder(adapter: MessagesAdapter, root: ViewGroup, peer: Peer): AbsMessageViewHolder =
        creator(adapter, ViewUtils.inflate(layout(), root) as ViewGroup, peer)

    private fun layout(): Int = when (contentType) {
        1 -> R.layout.adapter_dialog_service
        2 -> R.layout.adapter_dialog_photo
        3 -> R.layout.adapter_dialog_doc
        4 -> R.layout.adapter_dialog_audio
        5 -> R.layout.adapter_dialog_contact
        6 -> R.layout.adapter_dialog_locaton
        7 -> R.layout.adapter_dialog_sticker
        9 -> R.layout.adapter_dialog_user
        100 -> R.layout.adapter_dialog_task
        101 -> R.layout.adapter_dialog_transaction
        103 -> R.layout.adapter_dialog_tag
        104 -> R.layout.adapter_dialog_admin_task_list
        106 -> R.layout.adapter_dialog_longpost
        107 -> R.layout.adapter_dialog_forwarded_form
        108 -> R.layout.adapter_dialog_time_track
        110 -> R.layout.adapter_dialog_voucher
        DATE -> R.layout.adapter_dialog_date
        UNREAD -> R.layout.adapter_dialog_unread
        ENCRYPTION -> R.layout.adapter_dialog_encryption
        else -> R.layout.adapter_dialog_text
    }

    private fun holderType(type: ContentType): Int = when (type) {
        ContentType.VIDEO, ContentType.ANIMATION -> ContentType.PHOTO.value
        ContentType.MUSIC -> ContentType.DOCUMENT.value
        ContentType.SERVICE_ACT -> ContentType.SERVICE.value
        else -> type.value
    }

    companion object {
        private const val DATE = 10
        private const val UNREAD = 11
        private const val ENCRYPTION = 12
    }
}
