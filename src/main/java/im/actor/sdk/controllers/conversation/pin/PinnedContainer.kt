/*
 * Builds the pinned-message bar in code: a text of up to two lines that takes the row's free
 * width, with a cross after it. setPinned fills the text as "sender: text" and sends both taps to
 * the given PinnedCallBacks with that peer and message. Until setPinned is called, neither view
 * has a click listener.
 */
package im.actor.sdk.controllers.conversation.pin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen

/**
 * The bar above a chat's messages with its pinned message: a tap on the text goes to the message,
 * the cross closes it.
 */
class PinnedContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val textView = AppCompatTextView(context).apply { maxLines = 2 }
    private val closeView = AppCompatImageView(context).apply { setImageResource(R.drawable.ic_cross) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = Screen.dp(8f)
        setPadding(padding, padding, padding, padding)
        // A width of 0 with weight 1 gives the text all the width the cross leaves free, so a long
        // message wraps instead of pushing the cross off the row.
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setPinned(message: ChatItemModel.MessageModel, peer: Peer, callBacks: PinnedCallBacks) {
        // The sender's name is read once, when the message is bound. A later rename shows only
        // after setPinned runs again.
        val sender = ActorSDKMessenger.users().get(message.senderId).name.get()
        // A message without text still shows its sender, as "Name: ".
        textView.text = "$sender: ${message.textData ?: ""}"
        // Each call replaces both listeners, so a reused bar reports its latest peer and message.
        textView.setOnClickListener { callBacks.onContentClick(peer, message) }
        closeView.setOnClickListener { callBacks.onCloseClicked(peer, message) }
    }
}
