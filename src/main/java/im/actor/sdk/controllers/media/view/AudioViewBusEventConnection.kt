/*
 * Handles the result of binding an AudioView to the audio player service. On connect it stores the
 * service on the view and checks that the service's current track is this view's message. It then
 * loads that message from the conversation engine and passes its document to the chat-mode or
 * list-mode binding, depending on showSeekBar. On disconnect it only clears the bound flag.
 */
package im.actor.sdk.controllers.media.view

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import im.actor.core.entity.Message
import im.actor.core.entity.content.DocumentContent
import im.actor.runtime.eventbus.Event
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The event must be an AudioView.MusicPlay, because onServiceConnected casts it with a hard cast
 * that throws on any other event type.
 */
class AudioViewBusEventConnection(
    private val audioView: AudioView,
    private val event: Event
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The flag is set before the binder type is checked, so it reads true even when the binder
        // is not a LocalBinder and nothing else happens.
        audioView.isServiceBounded = true
        (service as? AudioPlayerService.LocalBinder)
            ?.service
            ?.let { audioPlayerService ->
                audioView.serviceInstance = audioPlayerService

                audioView.serviceInstance
                    ?.let { audioPlayerService ->
                        audioPlayerService.currentAudioModel
                            ?.takeIf { audioModel ->
                                audioModel.messageId == audioView.currentId
                            }
                            ?: run {
                                // If the service has no current track, or is playing another
                                // message, the view unbinds and the non-local return leaves
                                // onServiceConnected without touching the UI.
                                audioView.unbindService()

                                return
                            }

                        // If the message content is not a DocumentContent, the method returns with
                        // the service still bound and no UI binding done.
                        val doc = (ActorSDKMessenger.messenger()
                            .moduleContext
                            .messagesModule
                            .getConversationEngine(audioView.peer)
                            .getValue((event as AudioView.MusicPlay).messageId) as Message)
                            .content as? DocumentContent
                            ?: return

                        if (audioView.showSeekBar) {
                            // peer must be non-null here; the !! throws otherwise.
                            audioView.bindToServiceForChatMode(
                                serviceInstance = audioView.serviceInstance,
                                pickMode = audioView.pickMode,
                                peer = audioView.peer!!,
                                doc = doc
                            )
                        } else {
                            audioView.bindToServiceForListMode(
                                serviceInstance = audioView.serviceInstance,
                                pickMode = audioView.pickMode,
                                peer = audioView.peer!!,
                                doc = doc
                            )
                        }
                    } ?: audioView.unbindService()
            }
    }

    /**
     * Only the flag changes; serviceInstance keeps its last value.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        audioView.isServiceBounded = false
    }
}
