/*
 * Starts or reattaches voice playback UI for a VoicePlay event by getting a VoicePlayerService
 * instance, either the one already bound or a new one bound through a fresh ServiceConnection.
 * Both paths run the same steps: check that the service's current message matches this view's
 * currentId, look up the event's message in the peer's conversation engine, and pass its
 * VoiceContent to the chat-mode or list-mode binder.
 */
package im.actor.sdk.controllers.media.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import im.actor.core.entity.Message
import im.actor.core.entity.content.VoiceContent
import im.actor.runtime.eventbus.Event
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService
import im.actor.sdk.util.ActorSDKMessenger

internal fun VoiceView.handleVoicePlay(event: Event) {
    // Reuse the bound service only when both the flag and the instance are set; otherwise bind
    // anew.
    if (isServiceBounded && serviceInstance != null) {
        // With no current message, or one for a different rid, this view drops its binding instead
        // of showing another message's playback.
        val currentMessage = serviceInstance?.currentMessage ?: return unbindService()
        if (currentMessage.rid != currentId) {
            return unbindService()
        }
        // The event must be a VoiceView.VoicePlay, or this cast throws; the looked-up value must
        // also be a Message.
        val uiObjectMessage = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue((event as VoiceView.VoicePlay).messageId) as Message
        val voice = uiObjectMessage.content as? VoiceContent ?: return
        // showDiagram picks the chat-mode binder; when it is false the list-mode binder is used,
        // both with pickMode and a non-null peer.
        if (showDiagram) {
            bindToServiceForChatMode(serviceInstance, pickMode, peer!!, voice)
        } else {
            bindToServiceForListMode(serviceInstance, pickMode, peer!!, voice)
        }
    } else {
        // The connection is stored on the view so that unbindService can later release it.
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                isServiceBounded = true
                // The bound flag is set before this check, so a binder of another type leaves the
                // flag true with no instance stored.
                val voiceService = (service as? VoicePlayerService.VoiceBinder)?.service ?: return
                serviceInstance = voiceService
                val currentMessage = serviceInstance?.currentMessage
                if (currentMessage == null || currentMessage.rid != currentId) {
                    return unbindService()
                }
                val uiObjectMessage = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue((event as VoiceView.VoicePlay).messageId) as Message
                val voice = uiObjectMessage.content as? VoiceContent ?: return
                if (showDiagram) {
                    bindToServiceForChatMode(serviceInstance, pickMode, peer!!, voice)
                } else {
                    bindToServiceForListMode(serviceInstance, pickMode, peer!!, voice)
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                isServiceBounded = false
            }
        }
        val intent = Intent(context, VoicePlayerService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; the code above runs only once
        // onServiceConnected is called.
        context.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
    }
}
