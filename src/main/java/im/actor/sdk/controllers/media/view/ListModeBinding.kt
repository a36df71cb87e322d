/*
 * Binds a VoiceView to VoicePlayerService in list mode. It replaces the view's callback with a
 * ListModeCallBack and shows a play or pause button that toggles playback by sending a service
 * intent. It also hides the progress bar and both seek bars.
 */
package im.actor.sdk.controllers.media.view

import android.content.Intent
import im.actor.core.entity.Peer
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

internal class ListModeBinding(
    private val service: VoicePlayerService,
    private val view: VoiceView,
    private val pickMode: Boolean,
    private val voice: VoiceContent?,
    private val peer: Peer?
) {
    fun run() {
        // The previous callback is removed first, so the service is not left holding an old
        // callback for this view alongside the new one.
        service.removeCallBack(view.currentCallBack)
        view.currentCallBack = ListModeCallBack(view, service, voice, peer, pickMode)
        service.registerCallBack(view.currentCallBack!!)

        val voiceActionBTN = view.binding.voiceActionBTN
        // The icon shows the playback state only at the moment of binding.
        if (service.isPlaying()) {
            voiceActionBTN.setImageResource(R.drawable.ic_pause_music)
        } else {
            voiceActionBTN.setImageResource(R.drawable.ic_play_music)
        }
        voiceActionBTN.setOnClickListener {
            // The toggle intent is sent only when the service is running and its current message
            // rid equals this view's currentId. A button bound to a different message does
            // nothing.
            if (service.isServiceRunning() && service.getCurrentMessage()?.rid == view.currentId)  {
                val context = voiceActionBTN.context
                val intent = Intent(context, VoicePlayerService::class.java)
                intent.action = "im.actor.sdk.controllers.media.controller.ACTION_TOGGLE"
                context.startService(intent)
            }
        }
        voiceActionBTN.visible()
        if (!pickMode)  {
            view.setOnClickListener(null)
        }

        val voiceProgressBar = view.binding.voiceProgressBar
        voiceProgressBar.gone()

        val voiceSB = view.binding.voiceSB
        voiceSB.gone()

        val voiceSB2 = view.binding.voiceSB2
        voiceSB2.gone()
    }
}
