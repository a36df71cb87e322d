/*
 * Builds a one-message header bar in code: a 24dp icon, a column that takes the free width with
 * the title over a one-line text, and a 24dp close button. setMessage fills all three from a
 * message and a kind's icon and colour, and sends the taps to CallBacks. A tap on the close button
 * goes only to onCloseClicked, and a tap anywhere else goes to onContentClick.
 */
package im.actor.sdk.controllers.conversation.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import im.actor.core.entity.ContentDescription
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen

/**
 * A bar above a chat that shows one message of it (a forum subject's question or answer): an
 * icon in the colour of its kind, the title (else the sender's name) over the message's text, and
 * a close button.
 */
class ChatHeaderView(context: Context) : LinearLayout(context) {

    private val icon = ImageView(context)
    private val title = TextView(context)
    private val text = TextView(context)
    private val close = ImageView(context).apply { setImageResource(R.drawable.ic_status_canceled) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(Screen.dp(12f), Screen.dp(6f), Screen.dp(12f), Screen.dp(6f))
        addView(icon, LayoutParams(Screen.dp(24f), Screen.dp(24f)))
        // The middle column has width 0 and weight 1, so it takes what the icon and the close
        // button leave. Its side padding separates it from both.
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(Screen.dp(12f), 0, Screen.dp(12f), 0)
            addView(title)
            addView(text.apply { maxLines = 1 })
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close, LayoutParams(Screen.dp(24f), Screen.dp(24f)))
    }

    /**
     * A hidden close button leaves no gap, so the text column widens.
     */
    fun setCloseVisibility(isVisible: Boolean) {
        close.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setMessage(message: ChatItemModel.MessageModel, peer: Peer, iconRes: Int, colorRes: Int, title: String?, callBacks: CallBacks) {
        icon.setImageResource(iconRes)
        // The same colour resource tints the icon and colours the title.
        icon.setColorFilter(ContextCompat.getColor(context, colorRes))
        this.title.setTextColor(ContextCompat.getColor(context, colorRes))
        // A null title shows the sender's name, read once at bind time.
        this.title.text = title ?: ActorSDKMessenger.users().get(message.senderId).name.get()
        // The text is the content's description, so a message without text shows what
        // ContentDescription gives for its kind.
        text.text = ContentDescription.fromContent(message.content).text
        // Both listeners are replaced on every call, so a reused header reports its latest
        // message. The close button handles its own taps, so they never reach the bar's listener.
        close.setOnClickListener { callBacks.onCloseClicked(peer, message) }
        setOnClickListener { callBacks.onContentClick(peer, message) }
    }
}
