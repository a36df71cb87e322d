/*
 * Resets the view when playback of its message stops, detaching its callback and binding first.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService

internal fun VoiceView.stopMusicUi(
    currentMessage: Message,
    service: VoicePlayerService,
    voice: VoiceContent,
    peer: Peer,
    pickMode: Boolean
) {
    if (currentMessage.rid != currentId) {
        return
    }
    // The callback is removed before unbinding, so the service stops reporting to this view, and
    // only then the default UI and action are restored.
    service.removeCallBack(currentCallBack)
    unbindService()
    setDefaultUi(voice)
    setDefaultVoiceAction(peer, currentId, pickMode)
}
