/*
 * Handles the result of binding an AudioView to AudioPlayerService and picks the view's playback
 * state. The view either gets its default music action or is attached to the live player in chat
 * or list mode, depending on showSeekBar. On disconnect the view is reset to its default UI and
 * action and then unbound.
 */
package im.actor.sdk.controllers.media.view

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService

class AudioViewServiceConnection(
    private val audioView: AudioView, private val peer: Peer, private val message: Message,
    private val pickMode: Boolean, private val doc: DocumentContent
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        audioView.apply {
            // This is set before any branch, so the view counts as bound even when it falls back
            // to the default action.
            isServiceBounded = true
            // A binder of any other type leaves serviceInstance null, which leads to the default
            // action.
            serviceInstance = (service as? AudioPlayerService.LocalBinder)?.service
            if (serviceInstance == null) setDefaultMusicAction(peer, message.rid, pickMode)
            // Attach to the player only when it is already playing this message of this peer
            else if (!serviceInstance!!.isServiceRunning ||
                serviceInstance!!.currentPeer?.uniqueId != peer.uniqueId ||
                serviceInstance!!.currentAudioModel?.messageId != currentId
            ) setDefaultMusicAction(peer, message.rid, pickMode)
            else if (showSeekBar) bindToServiceForChatMode(serviceInstance!!, pickMode, peer, doc)
            else bindToServiceForListMode(serviceInstance!!, pickMode, peer, doc)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        audioView.apply {
            setDefaultUi(doc)
            // This path passes currentId as the message id, while the connect path passes
            // message.rid.
            setDefaultMusicAction(peer, currentId, pickMode)
            unbindService()
        }
    }
}
