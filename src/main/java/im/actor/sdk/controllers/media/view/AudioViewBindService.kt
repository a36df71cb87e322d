/*
 * Starts binding an AudioView to AudioPlayerService and stores the connection on the view, so the
 * connection's callbacks can later set up the view and the view can unbind it.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.content.Intent
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService

fun AudioView.bindAudioService(peer: Peer, message: Message, pickMode: Boolean, doc: DocumentContent) {
    // The connection is stored before binding. BIND_AUTO_CREATE creates the service if it does not
    // exist, and onServiceConnected then picks the view's state.
    serviceConnection = AudioViewServiceConnection(this, peer, message, pickMode, doc)
    serviceConnection?.run {
        context.bindService(
            Intent(context, AudioPlayerService::class.java),
            this, Context.BIND_AUTO_CREATE
        )
    }
}
