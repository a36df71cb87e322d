/*
 * Binds an AudioView in list mode to a running player service, for a track the service already
 * holds. It registers an AudioViewListModeUi under parentName, and sets the action icon from the
 * service's playing state. The action icon becomes a pause/resume toggle, sent as intents to the
 * service. The row shows the artist name and hides the seek bar, timer and progress bar.
 */
package im.actor.sdk.controllers.media.view

import android.content.Intent
import android.view.View
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel

internal fun AudioView.bindToServiceForListModeState(
    serviceInstance: AudioPlayerService,
    pickMode: Boolean,
    currentAudio: AudioModel,
    doc: DocumentContent,
    peer: Peer
) {
    // setUpdater keyed by parentName is what later lets AudioViewListModeUi remove itself with
    // removeUpdater.
    serviceInstance.setUpdater(
        parentName,
        AudioViewListModeUi(
            audioView = this@bindToServiceForListModeState,
            serviceInstance = serviceInstance,
            peer = peer,
            doc = doc,
            pickMode = pickMode
        )
    )

    with(binding.musicActionIV) {
        if (serviceInstance.isPlaying)
            setImageResource(R.drawable.ic_pause_music)
        else
            setImageResource(R.drawable.ic_play_music)

        // Toggles pause/resume only when the running service plays this view's track
        setOnClickListener {
            serviceInstance
                .takeIf { it.isServiceRunning }
                ?.run {
                    currentAudioModel
                        ?.takeIf { audioModel ->
                            audioModel.messageId == this@bindToServiceForListModeState.currentId
                        }?.run {
                            Intent(
                                context,
                                AudioPlayerService::class.java
                            ).apply {
                                // The action is picked from isPlaying at tap time, not at bind
                                // time, so the toggle follows the latest state.
                                if (serviceInstance.isPlaying)
                                    action = "im.actor.sdk.controllers.media.controller.ACTION_PAUSE"
                                else
                                    action = "im.actor.sdk.controllers.media.controller.ACTION_RESUME"
                            }.run {
                                context.startService(this)
                            }
                        }
                }
        }

        this.visibility = View.VISIBLE
    }

    // Outside pick mode the view's own click listener is replaced by an empty one, so a tap on the
    // row does nothing; in pick mode the existing listener is kept.
    if (!pickMode)
        setOnClickListener { }

    binding.musicProgressBar.visibility = View.GONE

    with(binding) {
        singerName.text = currentAudio.artist
        singerName.visibility = View.VISIBLE
        musicSB.visibility = View.GONE
        musicTimer.visibility = View.GONE
    }
}
