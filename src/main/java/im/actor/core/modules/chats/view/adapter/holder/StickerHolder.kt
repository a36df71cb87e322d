/*
 * Shows a sticker with no bubble background. Each bind detaches the previous file binding, clears
 * the image and binds the sticker file with its download started at once; the image appears only
 * when the download finishes. The state icon, time, reactions, reply or forward line and badge
 * come from the shared base steps, and unbind detaches the binding. Highlighting tints the bubble
 * container, and removing the highlight clears that container's background.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.Peer
import im.actor.core.entity.content.StickerContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.R
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.emoji.stickers.StickerView
import java.io.File

/**
 * A sticker, without a bubble: its image once downloaded.
 */
class StickerHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, false) {

    private val bubble: ViewGroup = itemView.findViewById(R.id.bubbleContainer)
    private val sticker: StickerView = itemView.findViewById(R.id.sticker)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val reaction: TextView = itemView.findViewById(R.id.reaction)
    private val stateIcon: AppCompatImageView = itemView.findViewById(R.id.stateIcon)
    private val quote: QuoteView = itemView.findViewById(R.id.quote)
    private val forwardLine: AppCompatImageView = itemView.findViewById(R.id.forwardLine)
    private val forwardTv: TextView = itemView.findViewById(R.id.forwardTv)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)
    /**
     * The file binding of the sticker now shown, or null after unbind.
     */
    private var image: FileVM? = null

    init {
        sticker.setOnClickListener { commonClick(sticker) }
        sticker.setOnLongClickListener { commonLongClick(sticker) }
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        // Unlike the photo holder, this runs even on a rebind of the same message, so each bind
        // gets a fresh binding and the previous one is detached first.
        image?.detach()
        sticker.setImageURI(null as Uri?)
        image = ActorSDKMessenger.messenger().bindFile((message.content as StickerContent).sticker.image, true, object : FileVMCallback {
            // No progress or placeholder is shown; the sticker view stays empty until the download
            // ends.
            override fun onNotDownloaded() {}

            override fun onDownloading(progress: Float) {}

            override fun onDownloaded(reference: FileSystemReference) = sticker.setImageURI(Uri.fromFile(File(reference.descriptor)))
        })
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, null, reaction)
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        addBadge(badgeContainer, messageBadge, true)
    }

    override fun unbind() {
        image?.detach()
        image = null
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(bubble)
    }

    override fun removeMessageSelectedAsRef() {
        bubble.background = null
    }
}
