/*
 * Gives fragments a two-level view built with view binding: a shared base layout is inflated
 * first, and the subclass's own binding is added into that layout's baseFragmentRoot. Both
 * bindings exist only from onCreateView until onDestroyView, which clears them, and reading
 * binding or parentBinding outside that span throws. When needMediaHeader is true, the fragment
 * listens on the messenger event bus for music_play and voice_play while resumed. A matching event
 * shows the audio or voice player bar in its configured container on the main thread.
 */
package im.actor.sdk.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import im.actor.runtime.Runtime
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.sdk.R
import im.actor.sdk.controllers.media.view.AudioView
import im.actor.sdk.controllers.media.view.VoiceView
import im.actor.sdk.databinding.FragmentBaseBinding
import im.actor.sdk.util.ActorSDKMessenger

abstract class BaseViewBindingFragment<T : ViewBinding> : BaseFragment(), BusSubscriber {
    private var _binding: T? = null
    /**
     * The !! throws NullPointerException if this is read before onCreateView or after
     * onDestroyView, so callbacks that may run late should check isViewBounded first.
     */
    val binding: T get() = _binding!!
    private var _parentBinding: FragmentBaseBinding? = null
    val parentBinding: FragmentBaseBinding get() = _parentBinding!!

    /**
     * This is read in onResume, onPause and onBusEvent, so set it before the fragment resumes to
     * keep subscribing and unsubscribing paired.
     */
    protected var needMediaHeader: Boolean = false

    /**
     * Container id passed to showPlayAudioDialog when a MusicPlay event arrives; subclasses may
     * point it at another view.
     */
    protected var audioToolbarContainerId: Int = R.id.audioPlayerNotificationContainer

    /**
     * Container id passed to showPlayVoiceDialog when a VoicePlay event arrives.
     */
    protected var voiceToolbarContainerId: Int = R.id.voicePlayerNotificationContainer


    /**
     * Returning null skips the wrapper layout, and onCreateView then falls back to the superclass
     * view.
     */
    abstract fun onCreateViewBinding(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): T?

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View? {
        _parentBinding = FragmentBaseBinding.inflate(inflater, container, false)
        // The subclass gets the base layout's root as its container, not the fragment's own
        // container.
        _binding = onCreateViewBinding(inflater, parentBinding.root, savedInstanceState)
        return if (_binding != null) {
            parentBinding.baseFragmentRoot.addView(binding.root)
            parentBinding.root
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        if (needMediaHeader) {
            ActorSDKMessenger.messenger().events.subscribe(this, "music_play")
            ActorSDKMessenger.messenger().events.subscribe(this, "voice_play")
        }
    }

    override fun onPause() {
        super.onPause()
        if (needMediaHeader) {
            // This pairs with the subscribe calls in onResume, so the fragment reacts to player
            // events only while it is resumed.
            ActorSDKMessenger.messenger().events.unsubscribe(this)
        }
    }


    val isParentViewBounded: Boolean get() = _parentBinding != null
    /**
     * The Kotlin property getter would compile to isViewBounded(), clashing with the function
     * below, so the getter is renamed on the JVM.
     */
    @get:JvmName("getViewBounded")
    val isViewBounded: Boolean get() = _binding != null
    fun isViewBounded(): Boolean = _binding != null
    override fun onDestroyView() {
        super.onDestroyView()
        _parentBinding = null
        _binding = null
    }

    /**
     * Events are ignored unless needMediaHeader is set, and any other event type does nothing. The
     * dialog call is posted to the main thread, so it runs on the UI thread whatever thread
     * delivers the event.
     */
    override fun onBusEvent(event: Event?) {
        if (needMediaHeader) {
            if(event is AudioView.MusicPlay){
                Runtime.postToMainThread {
                    showPlayAudioDialog(audioToolbarContainerId)
                }
            }else if (event is VoiceView.VoicePlay){
                Runtime.postToMainThread {
                    showPlayVoiceDialog(voiceToolbarContainerId)
                }
            }
        }
    }
}
