/*
 * Runnable that copies the service's seek position into the chat-mode seek bar and reposts itself
 * every 250 ms on updateSeekBarHandler. The chain stops on its own when the service is null, or
 * plays another message, or reports a seek beyond the bar's max, because no repost happens in
 * those cases.
 */
package im.actor.sdk.controllers.media.view

import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService

internal class AudioViewChatModeSeekUpdater(
    private val serviceInstance: AudioPlayerService?,
    private val audioView: AudioView
) : Runnable {

    override fun run() {
        serviceInstance
            ?.let { audioPlayerService ->
                audioPlayerService.currentAudioModel
                    ?.takeIf { audioModel ->
                        audioModel.messageId == audioView.currentId
                    }
                    ?.let {
                        audioPlayerService.seek
                            .takeIf { seek ->
                                seek <= audioView.binding.musicSB.max
                            }
                            ?.let { seek ->
                                audioView.binding.musicSB.progress = seek

                                // Reposting only happens inside the checks, so a single failed
                                // check ends polling until someone posts the task again.
                                audioView.updateSeekBarHandler
                                    ?.postDelayed(this, 250)
                            }
                    }
            }
    }
}
