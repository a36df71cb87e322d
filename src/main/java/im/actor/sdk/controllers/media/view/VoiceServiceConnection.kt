/*
 * Receives the VoicePlayerService binding for a VoiceView and chooses its UI. If the service is
 * already playing this view's peer and message, the view is attached in chat or list mode,
 * depending on showDiagram. Otherwise, the default voice action is set.
 */
package im.actor.sdk.controllers.media.view

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import im.actor.core.entity.Peer
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService

class VoiceServiceConnection(
    private val view: VoiceView,
    private val peer: Peer?,
    private val pickMode: Boolean,
    private val voice: VoiceContent?
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        view.isServiceBounded = true
        view.serviceInstance = (service as? VoicePlayerService.VoiceBinder)?.getService()
        // All four checks must pass. A running service playing another peer or another rid falls
        // through to the default action.
        if (view.serviceInstance != null && view.serviceInstance?.isServiceRunning() == true && view.serviceInstance?.getCurrentPeer() == peer && view.serviceInstance?.getCurrentMessage()?.rid == view.currentId) {
            if (view.showDiagram)  {
                view.bindToServiceForChatMode(view.serviceInstance!!, pickMode, peer, voice)
            }
            else {
                view.bindToServiceForListMode(view.serviceInstance!!, pickMode, peer, voice)
            }
        }
        else {
            // Requires view.currentMessage to be non-null at this point.
            view.setDefaultVoiceAction(peer, view.currentMessage!!.rid, pickMode)
        }
    }

    /**
     * On disconnection, the default UI and action are restored before unbinding.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        view.setDefaultUi(voice)
        view.setDefaultVoiceAction(peer, view.currentId, pickMode)
        view.unbindService()
    }
}
