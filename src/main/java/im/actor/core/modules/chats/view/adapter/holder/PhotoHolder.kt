/*
 * Shows a photo, video or animation message with an optional caption. On a new message it drops
 * the previous download binding and shows the blurred fast thumbnail. For a remote file it then
 * binds a FileVM whose callbacks drive the progress overlay and finally load the file into the
 * image; the chat settings decide per content type whether that download starts by itself. A
 * rebind of the same message keeps the live binding, and unbind cancels the thumbnail and detaches
 * the binding. A tap opens the media viewer and a long press goes to the messages screen.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.droidkit.progress.CircularView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.PhotoContent
import im.actor.core.entity.content.VideoContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.util.Screen
import java.io.File

/**
 * A photo, video or animation with its caption: downloaded as it is shown (as the chat settings
 * say for its kind), with the progress over it; a tap shows it full screen.
 */
class PhotoHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, false) {

    private val bubble: ViewGroup = itemView.findViewById(R.id.bubbleContainer)
    private val image: SimpleDraweeView = itemView.findViewById(R.id.image)
    private val progressBg: View = itemView.findViewById(R.id.progressBg)
    private val progressView: CircularView = itemView.findViewById(R.id.progressView)
    private val videoContentIcon: View = itemView.findViewById(R.id.videoContentIcon)
    private val caption: TextView = itemView.findViewById(R.id.caption)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val editedLabel: TextView = itemView.findViewById(R.id.editedLabel)
    private val reaction: TextView = itemView.findViewById(R.id.reaction)
    private val stateIcon: AppCompatImageView = itemView.findViewById(R.id.stateIcon)
    private val quote: QuoteView = itemView.findViewById(R.id.quote)
    private val forwardLine: AppCompatImageView = itemView.findViewById(R.id.forwardLine)
    private val forwardTv: TextView = itemView.findViewById(R.id.forwardTv)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)

    /**
     * The download binding of the message now shown; it is null when none is live or the source is
     * not remote.
     */
    private var fileVM: FileVM? = null
    /**
     * Draws the message's small embedded preview into the same image view, blurred, until the real
     * file replaces it.
     */
    private val fastThumbLoader = FastThumbLoader(context, image, 0f).apply { setBlur(7f) }

    init {
        image.setOnClickListener {
            // currentMessage is null before the first bind, so a tap then does nothing.
            currentMessage?.let { Intents.openMedia(context, getPeer(), it.toShareModel(), false, false, false) }
        }
        image.setOnLongClickListener { commonLongClick(image) }
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        val content = message.content as DocumentContent
        videoContentIcon.visibility = if (content is VideoContent) View.VISIBLE else View.GONE
        // Fresco draws only at a set size: the picture's proportions, its longer side two thirds of the screen's width
        val (w, h) = (content as? PhotoContent)?.let { it.w to it.h } ?: (content as? VideoContent)?.let { it.w to it.h } ?: (1 to 1)
        val side = maxOf(w, h, 1)
        image.layoutParams = image.layoutParams.apply {
            // Integer maths runs left to right: on a 1080-pixel screen an 800x600 photo gets
            // 1080*2/3 = 720, then 720*800/800 = 720 wide and 720*600/800 = 540 high. Zero
            // dimensions give side 1 and a 720 square.
            width = Screen.getWidth() * 2 / 3 * w.coerceAtLeast(1) / side
            height = Screen.getWidth() * 2 / 3 * h.coerceAtLeast(1) / side
        }
        val captionText = content.caption?.text
        caption.text = captionText
        // A null or empty caption hides the caption view.
        caption.visibility = if (captionText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A rebind of the same rid with a live binding skips this block, so the image and download
        // progress are not reset. Otherwise the old binding is detached first, before the new
        // message is set up in this recycled view.
        if (!isUpdated || fileVM == null) {
            fileVM?.detach()
            fileVM = null
            // Clearing the image keeps a recycled holder from showing the previous message's
            // picture.
            image.setImageURI(null as Uri?)
            // the message's small preview shows, blurred, till the file is there
            fastThumbLoader.cancel()
            content.fastThumb?.let { fastThumbLoader.request(it.image) }
            val source = content.source
            if (source is FileRemoteSource) {
                val messenger = im.actor.sdk.util.ActorSDKMessenger.messenger()
                // downloaded as it is shown when the chat settings' switch of its kind is on
                val autoStart = when (message.contentType) {
                    ContentType.VIDEO -> messenger.isVideoAutoDownloadEnabled
                    ContentType.ANIMATION -> messenger.isAnimationAutoDownloadEnabled
                    else -> messenger.isImageAutoDownloadEnabled
                }
                fileVM = messenger.bindFile(source.fileReference, autoStart, object : FileVMCallback {
                    override fun onNotDownloaded() {
                        progressBg.visibility = View.VISIBLE
                    }

                    override fun onDownloading(progress: Float) {
                        progressBg.visibility = View.VISIBLE
                        // Progress runs from 0 to 1, so 0.456 shows as 45.
                        progressView.setValue((progress * 100).toInt())
                    }

                    override fun onDownloaded(reference: FileSystemReference) {
                        progressBg.visibility = View.GONE
                        // a photo shows itself, a video its frame
                        fastThumbLoader.cancel()
                        image.setImageURI(Uri.fromFile(File(reference.descriptor)))
                    }
                })
            } else {
                // Content whose source is not remote gets no overlay and no download binding.
                progressBg.visibility = View.GONE
            }
        }
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, editedLabel, reaction)
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        setBubble(bubble, messageColor)
        addBadge(badgeContainer, messageBadge, true)
    }

    override fun unbind() {
        fastThumbLoader.cancel()
        fileVM?.detach()
        fileVM = null
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(bubble)
    }

    override fun removeMessageSelectedAsRef() {
        setBubble(bubble, messageColor)
    }
}
