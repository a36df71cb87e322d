package im.actor.sdk.controllers.conversation.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users

/**
 * A @nick in a text, in the given colour; a tap opens the profile of the user with that nick
 * among the users of the open chat (the members of a group, found by the nick; the other side of
 * a private chat, or this user), and does nothing when there is none.
 */
class MentionSpan(private val nick: String, context: Context, private val hasUnderline: Boolean, colorRes: Int) :
    ClickableSpan() {

    private val color = ContextCompat.getColor(context, colorRes)

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = hasUnderline
    }

    override fun onClick(widget: View) {
        var context = widget.context
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        val uniqueId = (context as? Activity)?.intent?.getLongExtra("chat_peer", 0L) ?: 0L
        if (uniqueId == 0L) return
        val peer = Peer.fromUniqueId(uniqueId)
        if (peer.peerType == PeerType.GROUP) {
            messenger().loadMembers(peer.peerId, 20, null, nick).then { slice ->
                open(context, slice.members.map { it.uid })
            }
        } else {
            open(context, listOf(peer.peerId, messenger().myUid()))
        }
    }

    private fun open(context: Context, uids: List<Int>) {
        uids.firstOrNull { users().getOrNull(it)?.nick?.get().equals(nick, ignoreCase = true) }
            ?.let { ActorSDKLauncher.startProfileActivity(context, it) }
    }
}
