/*
 * Declares the callbacks a voice player controller uses to tell the UI about playback changes for
 * a message, including integer progress values.
 */
package im.actor.sdk.controllers.media.player.voice.controller

import im.actor.core.entity.Message

interface VoiceUiUpdater {
    fun onPlayNewMusic(message: Message)
    fun onStopMusic(message: Message)
    fun onStopService(message: Message)
    fun onPauseMusic(message: Message)
    fun onProgress(message: Message, progress: Int)
    fun onResumeMusic(message: Message)
    fun onError(message: Message)
}
