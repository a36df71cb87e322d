/*
 * Handles the reply and seen actions fired from chat notifications. A reply sends the typed text
 * to the chat after marking it read, while seen only marks it read. Both read the peer and date
 * from intent extras and, one second later, request a connection update on the main thread.
 */
package im.actor.sdk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import im.actor.core.entity.Peer
import im.actor.sdk.ActorSDK
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        // Blocks until the SDK is ready so that the messenger calls below can run.
        ActorSDK.sharedActor().waitForReady()

        val action = intent.action

        if (action == GlobalUtils.getAndroidNotificationActionReply()) {
            // Reply Action
            val remoteInput = RemoteInput.getResultsFromIntent(intent)

            // A missing remote-input bundle or missing reply text drops the action silently.
            if (remoteInput == null) return

            val message = remoteInput.getCharSequence(GlobalUtils.getAndroidNotificationExtraReply())?.toString() ?: return

            if (message.isBlank()) return

            // A missing "chat_peer" or "message_date_to_seen" extra reads as 0, the getLong
            // default.
            val peer = Peer.fromUniqueId(intent.extras!!.getLong("chat_peer"))
            val messageDate = intent.extras!!.getLong("message_date_to_seen")

            if (ActorSDKMessenger.messenger() != null) {
                // Marks the chat read up to the notified message before the reply is sent.
                ActorSDKMessenger.messenger().read(peer, messageDate)
                ActorSDKMessenger.messenger().sendMessage(peer, message)

                // Runs 1000 ms later on the main thread.
                im.actor.runtime.Runtime.postDelayedToMainThread({
                    ActorSDKMessenger.messenger().connectionState.updateConnection(true)
                }, 1000)
            }
        } else if (action == GlobalUtils.getAndroidNotificationActionSeen()) {
            // Seen Action
            val peer = Peer.fromUniqueId(intent.extras!!.getLong("chat_peer"))
            val messageDate = intent.extras!!.getLong("message_date_to_seen")

            if (ActorSDKMessenger.messenger() != null) {
                // The seen action only marks read and sends nothing.
                ActorSDKMessenger.messenger().read(peer, messageDate)

                im.actor.runtime.Runtime.postDelayedToMainThread({
                    ActorSDKMessenger.messenger().connectionState.updateConnection(true)
                }, 1000)
            }
        }
    }

}
