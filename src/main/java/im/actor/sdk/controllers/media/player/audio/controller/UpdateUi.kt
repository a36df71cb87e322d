/*
 * Callbacks through which playback events reach a screen; each passes the audio that is current at
 * that moment, which may be null.
 */
package im.actor.sdk.controllers.media.player.audio.controller

import im.actor.sdk.controllers.media.player.audio.entity.AudioModel

interface UpdateUi {

    fun onPlayNewMusic(currentAudio: AudioModel?)

    fun onStopMusic(currentAudio: AudioModel?)

    fun onPauseMusic(currentAudio: AudioModel?)

    fun onResumeMusic(currentAudio: AudioModel?)

    fun onStopService(currentAudio: AudioModel?)

    fun onError(currentAudio: AudioModel?)

}
