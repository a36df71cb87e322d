/*
 * Maps chat items to message view holders through an ordered list of layouters, each pairing a
 * content type with a holder creator. getMatchId scans the list and returns the position of the
 * first layouter whose isMatch accepts the item. onCreateViewHolder later takes that same position
 * to build the holder, so the two calls share the list index as their key. An id of -1, from a
 * null or unmatched item, yields an unsupported holder on the text layout.
 */
package im.actor.core.modules.chats.view.adapter

import android.view.ViewGroup
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder
import im.actor.core.modules.chats.view.adapter.holder.AudioHolder
import im.actor.core.modules.chats.view.adapter.holder.ContactHolder
import im.actor.core.modules.chats.view.adapter.holder.DateHolder
import im.actor.core.modules.chats.view.adapter.holder.DocHolder
import im.actor.core.modules.chats.view.adapter.holder.EncryptionHolder
import im.actor.core.modules.chats.view.adapter.holder.ForwardedFormHolder
import im.actor.core.modules.chats.view.adapter.holder.LocationHolder
import im.actor.core.modules.chats.view.adapter.holder.PhotoHolder
import im.actor.core.modules.chats.view.adapter.holder.ServiceHolder
import im.actor.core.modules.chats.view.adapter.holder.StickerHolder
import im.actor.core.modules.chats.view.adapter.holder.TextHolder
import im.actor.core.modules.chats.view.adapter.holder.TimeTrackHolder
import im.actor.core.modules.chats.view.adapter.holder.UnreadHolder
import im.actor.core.modules.chats.view.adapter.holder.UnsupportedHolder
import im.actor.core.modules.chats.view.adapter.holder.UserHolder
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.messages.content.system.AdminSourceHolder
import im.actor.sdk.controllers.conversation.messages.content.system.AdminTagHolder
import im.actor.sdk.controllers.conversation.messages.content.system.AdminTaskListHolder
import im.actor.sdk.controllers.conversation.messages.content.system.FormHolder
import im.actor.sdk.controllers.conversation.messages.content.system.LongpostHolder
import im.actor.sdk.controllers.conversation.messages.content.system.PresentHolder
import im.actor.sdk.controllers.conversation.messages.content.system.TaskHolder
import im.actor.sdk.controllers.conversation.messages.content.system.TransactionHolder
import im.actor.sdk.controllers.conversation.messages.content.system.VoucherHolder
import im.actor.sdk.util.ViewUtils

class ViewHolderMatcher {

    /**
     * Order is significant because getMatchId returns the first hit, so an earlier entry wins when
     * two would accept the same item. Each entry's position is also the id passed to
     * onCreateViewHolder, so inserting or moving an entry shifts every id after it. For example,
     * an item matched only by the PHOTO entry gets id 2, after TEXT at 0 and SERVICE at 1. The
     * last three entries use bare numbers instead of ContentType values, and their creators drop
     * the arguments they do not need.
     */
    private val allBubbleLayouters: ArrayList<BubbleLayouter> = arrayListOf(
            DefaultLayouter(contentType = ContentType.TEXT.value, creator = ::TextHolder),
            DefaultLayouter(contentType = ContentType.SERVICE.value, creator = ::ServiceHolder),
            DefaultLayouter(contentType = ContentType.PHOTO.value, creator = ::PhotoHolder),
            DefaultLayouter(contentType = ContentType.VOICE.value, creator = ::AudioHolder),
            DefaultLayouter(contentType = ContentType.DOCUMENT.value, creator = ::DocHolder),
            DefaultLayouter(contentType = ContentType.CONTACT.value, creator = ::ContactHolder),
            DefaultLayouter(contentType = ContentType.USER.value, creator = ::UserHolder),
            DefaultLayouter(contentType = ContentType.LOCATION.value, creator = ::LocationHolder),
            DefaultLayouter(contentType = ContentType.STICKER.value, creator = ::StickerHolder),

            DefaultLayouter(contentType = ContentType.LONGPOST.value, creator = ::LongpostHolder),
            DefaultLayouter(contentType = ContentType.VOUCHER.value, creator = ::VoucherHolder),
            DefaultLayouter(contentType = ContentType.TASK.value, creator = ::TaskHolder),
            DefaultLayouter(contentType = ContentType.TRANSACTION.value, creator = ::TransactionHolder),
            DefaultLayouter(contentType = ContentType.FORM.value, creator = ::FormHolder),
            DefaultLayouter(contentType = ContentType.ADMIN_TAG.value, creator = ::AdminTagHolder),
            DefaultLayouter(contentType = ContentType.ADMIN_TASK_LIST.value, creator = ::AdminTaskListHolder),
            DefaultLayouter(contentType = ContentType.ADMIN_SOURCE.value, creator = ::AdminSourceHolder),
            DefaultLayouter(contentType = ContentType.PRESENT.value, creator = ::PresentHolder),
            DefaultLayouter(contentType = ContentType.FORWARDED_FORM.value, creator = ::ForwardedFormHolder),
            DefaultLayouter(contentType = ContentType.TIME_TRACK.value, creator = ::TimeTrackHolder),

            DefaultLayouter(contentType = 10, creator = { adapter, itemView, _ -> DateHolder(adapter, itemView) }),
            DefaultLayouter(contentType = 11, creator = { _, itemView, _ -> UnreadHolder(itemView) }),
            DefaultLayouter(contentType = 12, creator = { _, itemView, _ -> EncryptionHolder(itemView) })
    )

    /**
     * This exposes the same list object, not a copy, so anything added or removed through it
     * changes what getMatchId and onCreateViewHolder see.
     */
    val layouters: ArrayList<BubbleLayouter> = allBubbleLayouters

    // Returns the index of the first matching layouter, or -1 when none matches
    fun getMatchId(item: ChatItemModel?): Int {
        // A null item gets the same -1 as an unmatched one, so both end up as an unsupported
        // holder.
        if (item == null) {
            return -1
        }

        // The scan runs in list order, and the first layouter that accepts the item decides; later
        // ones are never checked.
        for ((index, layouter) in layouters.withIndex()) {
            if (layouter.isMatch(item)) {
                return index
            }
        }
        return -1
    }

    fun onCreateViewHolder(id: Int, adapter: MessagesAdapter, root: ViewGroup, peer: Peer): AbsMessageViewHolder {
        // -1 is the only special id here. Any other id must be an index that getMatchId produced
        // from the current list, since ArrayList.get throws IndexOutOfBoundsException outside 0
        // until its size.
        if (id == -1) {
            // Unsupported items reuse the text bubble layout, inflated against root.
            return UnsupportedHolder(adapter, ViewUtils.inflate(R.layout.adapter_dialog_text, root), peer)
        }
        return layouters[id].onCreateViewHolder(adapter, root, peer)
    }
}
