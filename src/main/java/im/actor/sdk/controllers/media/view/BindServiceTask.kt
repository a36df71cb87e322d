/*
 * Starts binding a VoiceView to VoicePlayerService; the VoiceServiceConnection created here
 * chooses the UI once the service connects.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.content.Intent
import im.actor.core.entity.Peer
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService

internal class BindServiceTask(
    private val view: VoiceView,
    private val peer: Peer?,
    private val pickMode: Boolean,
    private val voice: VoiceContent?
) {
    fun run() {
        // The connection is stored on the view before binding, so the same object can be reached
        // from the view afterwards.
        view.serviceConnection = VoiceServiceConnection(view, peer, pickMode, voice)
        view.serviceConnection?.let {
            val intent = Intent(view.context, VoicePlayerService::class.java)
            view.context.bindService(intent, it, Context.BIND_AUTO_CREATE)
        }
    }
}
