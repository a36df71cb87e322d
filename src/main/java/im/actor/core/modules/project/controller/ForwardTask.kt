package im.actor.core.modules.project.controller

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import im.actor.core.entity.Message
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.sdk.controllers.Intents
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.ContextMenu

const val KEY_EXTRA_SHOW_INFO = "show_info"
const val KEY_EXTRA_CLEAR_TOP = "clear_top"

fun getPeerTitle(peer: Peer): String? =
    if (peer.peerType == PeerType.GROUP) groups()[peer.peerId].name.get() else users()[peer.peerId].name.get()

object MainIntents {

    /**
     * Opens the chat as the chat list does; the caller adds its extras, and one that asks for
     * KEY_EXTRA_CLEAR_TOP closes the screens above it.
     */
    fun openChat(context: Context, peer: Peer, extras: (Intent, Peer, Context) -> Unit): Intent =
        Intents.openDialog(peer, false, context).also {
            extras(it, peer, context)
            if (it.getBooleanExtra(KEY_EXTRA_CLEAR_TOP, false)) it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
}

/**
 * Forwards the task's message, quoting the project (the activity's chat_peer), into a chat that
 * the user picks among his chats; then tells which one, as the last (the only) task forwarded.
 */
fun Message.forwardTask(activity: FragmentActivity, onForwarded: (Peer, Boolean) -> Unit) {
    val source = Peer.fromUniqueId(activity.intent.getLongExtra("chat_peer", 0))
    val dialogs = messenger().moduleContext.messagesModule.dialogsEngine.items
    val menu = ContextMenu(activity)
    dialogs.forEach { menu.addItem(it.dialogTitle, 0) }
    menu.showBottomSheet { _, _, position, _ ->
        menu.btmSheetDlg.dismiss()
        val target = dialogs[position].peer
        messenger().forwardContent(target, content, MessageQuote(source, rid, senderId, users()[senderId].name.get(), null))
        onForwarded(target, true)
    }
}
