package im.actor.sdk.controllers.media.view

import android.widget.Toast
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService
import im.actor.sdk.controllers.media.player.voice.controller.VoiceUiUpdater

/**
 * Voice player callbacks of one view: icon changes in list mode; in chat mode (chatMode) also the
 * seek bars and the timer. Events for other messages are ignored by the show* steps.
 */
internal class ListModeCallBack(
    private val view: VoiceView,
    private val service: VoicePlayerService,
    private val voice: VoiceContent?,
    private val peer: Peer?,
    private val pickMode: Boolean,
    private val chatMode: Boolean = false
) : VoiceUiUpdater {

    override fun onPlayNewMusic(message: Message) {
        if (chatMode) view.showPlayNewMusic(message) else view.showResumeMusic(message)
    }

    override fun onStopMusic(message: Message) {
        view.stopMusicUi(message, service, voice ?: return, peer ?: return, pickMode)
    }

    override fun onStopService(message: Message) = onStopMusic(message)

    override fun onPauseMusic(message: Message) = view.showPauseMusic(message)

    override fun onProgress(message: Message, progress: Int) {
        if (chatMode) view.showProgress(message, progress)
    }

    override fun onResumeMusic(message: Message) = view.showResumeMusic(message)

    override fun onError(message: Message) {
        if (message.rid != view.currentId) return
        onStopMusic(message)
        Toast.makeText(view.context, R.string.error_play_audio, Toast.LENGTH_SHORT).show()
    }
}
