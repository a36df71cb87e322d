/*
 * Decides, for one view type code, which chat items it serves and which layout their holders use.
 * isMatch passes a message's content type through holderType, so videos and animations share the
 * photo code, music the document code and service-act the service code, while date, unread and
 * encryption items match the private codes 10–12. onCreateViewHolder inflates the layout picked by
 * layout() into the parent and gives it, with the adapter and peer, to the creator function, which
 * builds the holder.
 */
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

    /**
     * The when has no else branch, so a new ChatItemModel subtype needs its own branch here.
     */
    override fun isMatch(item: ChatItemModel): Boolean = when (item) {
        is ChatItemModel.MessageModel -> holderType(item.contentType) == contentType
        is ChatItemModel.ChatDateModel -> contentType == DATE
        is ChatItemModel.ChatUnreadModel -> contentType == UNREAD
        is ChatItemModel.ChatEncryptionModel -> contentType == ENCRYPTION
    }

    /**
     * The inflated root is cast to ViewGroup, so each layout in layout() must have a ViewGroup
     * root.
     */
    override fun onCreateViewHolder(adapter: MessagesAdapter, root: ViewGroup, peer: Peer): AbsMessageViewHolder =
        creator(adapter, ViewUtils.inflate(layout(), root) as ViewGroup, peer)

    /**
     * Any code not listed, text included, falls through to the text layout.
     */
    private fun layout(): Int = when (contentType) {
        ContentType.SERVICE.value -> R.layout.adapter_dialog_service
        ContentType.PHOTO.value -> R.layout.adapter_dialog_photo
        ContentType.DOCUMENT.value -> R.layout.adapter_dialog_doc
        ContentType.VOICE.value -> R.layout.adapter_dialog_audio
        ContentType.CONTACT.value -> R.layout.adapter_dialog_contact
        ContentType.LOCATION.value -> R.layout.adapter_dialog_locaton
        ContentType.STICKER.value -> R.layout.adapter_dialog_sticker
        ContentType.USER.value -> R.layout.adapter_dialog_user
        ContentType.TASK.value -> R.layout.adapter_dialog_task
        ContentType.TRANSACTION.value -> R.layout.adapter_dialog_transaction
        ContentType.ADMIN_TAG.value -> R.layout.adapter_dialog_tag
        ContentType.ADMIN_TASK_LIST.value -> R.layout.adapter_dialog_admin_task_list
        ContentType.LONGPOST.value -> R.layout.adapter_dialog_longpost
        ContentType.FORWARDED_FORM.value -> R.layout.adapter_dialog_forwarded_form
        ContentType.TIME_TRACK.value -> R.layout.adapter_dialog_time_track
        ContentType.VOUCHER.value -> R.layout.adapter_dialog_voucher
        DATE -> R.layout.adapter_dialog_date
        UNREAD -> R.layout.adapter_dialog_unread
        ENCRYPTION -> R.layout.adapter_dialog_encryption
        else -> R.layout.adapter_dialog_text
    }

    /**
     * For example, VIDEO gives PHOTO.value, so the layouter built for the photo code also matches
     * videos.
     */
    private fun holderType(type: ContentType): Int = when (type) {
        ContentType.VIDEO, ContentType.ANIMATION -> ContentType.PHOTO.value
        ContentType.MUSIC -> ContentType.DOCUMENT.value
        ContentType.SERVICE_ACT -> ContentType.SERVICE.value
        else -> type.value
    }

    companion object {
        /**
         * These codes share the int range of ContentType values in layout() and isMatch, so they
         * must not equal any of them.
         */
        private const val DATE = 10
        private const val UNREAD = 11
        private const val ENCRYPTION = 12
    }
}
