/*
 * Shows a mini-player bar for `AudioPlayerService` with a title, a play/pause toggle with a
 * progress indicator, and a close button. On each resume it binds to the service, fills the views
 * from the service's current audio and play state, and registers itself as a notification bar
 * updater so the `UpdateUi` callbacks refresh the bar. `onPause` and `onDestroy` unregister and
 * unbind. Commands reach the service as `startService` intents carrying action strings, not
 * through the binder. When the service is not running, has no current audio, or stops, the
 * fragment unbinds and slides itself out, removing itself after the animation.
 */
package im.actor.sdk.controllers.media.player.audio.controller

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.media.MediaIntents
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel
import im.actor.sdk.databinding.FragmentAudioNotificationBinding

class AudioNotificationFragment :
    BaseViewBindingFragment<FragmentAudioNotificationBinding>(),
    UpdateUi{

    /**
     * Non-null only while connected. It is cleared on pause and destroy, so the click handlers do
     * nothing until the next connection.
     */
    private var serviceInstance: AudioPlayerService? = null
    private var currentAudio: AudioModel? = null
    /**
     * Set from the `bindService` result and cleared on each unbind. Every unbind in this class
     * checks it, so one connection is not unbound twice, which would throw.
     */
    private var isServiceBound = false
    /**
     * A new connection object is created on every resume, and the unbinds use whichever one is
     * current.
     */
    private var serviceConnection: ServiceConnection? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAudioNotificationBinding {
        return FragmentAudioNotificationBinding.inflate(
            inflater,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swaps the button for the progress indicator until an `UpdateUi` callback restores it.
        // The action follows `isPlaying`: playing sends `PAUSE`, otherwise `RESUME`.
        binding.audioPlayerNotificationPauseIV.setOnClickListener {
            serviceInstance?.let {
                if (it.isServiceRunning) {

                    val serviceIntent = Intent(requireActivity(), AudioPlayerService::class.java)
                    binding.audioPlayerNotificationPauseIV.visibility = View.GONE
                    binding.audioPlayerNotificationPB.visibility = View.VISIBLE

                    if (serviceInstance!!.isPlaying) {
                        serviceIntent.action = "im.actor.sdk.controllers.media.controller.ACTION_PAUSE"
                    } else {
                        serviceIntent.action = "im.actor.sdk.controllers.media.controller.ACTION_RESUME"
                    }
                    requireActivity().startService(serviceIntent)
                }
            }
        }

        // The full player opens only when the service has both a current peer and a current audio
        // model.
        binding.audioPlayerNotificationTitleTV.setOnClickListener {
            serviceInstance?.let {
                if (it.currentPeer != null &&
                    it.currentAudioModel != null
                ) {
                    val appCompatActivity = requireActivity()
                    MediaIntents.openAudioPlayerBottomSheet(appCompatActivity)
                }
            }
        }

        // Unbinds before sending the stop action. This handler does not remove the bar itself.
        binding.audioPlayerNotificationCloseIV.setOnClickListener {
            if (isServiceBound && serviceConnection != null) {
                requireActivity().unbindService(serviceConnection!!)
                isServiceBound = false
            }
            val intent = Intent(requireActivity(), AudioPlayerService::class.java)
            intent.action = "im.actor.sdk.controllers.media.controller.ACTION_STOP_SERVICE"
            requireActivity().startService(intent)
        }
    }

    /**
     * Binds on every resume; `onPause` undoes it, so the bar re-reads the service state each time
     * the fragment returns.
     */
    override fun onResume() {
        super.onResume()
        initServiceConnection()
    }

    /**
     * Drops the updater and the connection bound in onResume, so the next resume starts clean.
     */
    override fun onPause() {
        super.onPause()
        serviceInstance?.removeNotificationBarUpdater(this)
        if (isServiceBound && serviceConnection != null) {
            requireActivity().unbindService(serviceConnection!!)
            isServiceBound = false
        }
        // Clearing the service makes the click handlers no-ops until the next resume reconnects.
        serviceInstance = null
    }

    private fun initServiceConnection() {
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                // Set again here because the connection may arrive after `bindService` already
                // returned.
                isServiceBound = true
                // A hard cast, unlike the safe cast in `MediaIntents`: a different binder type
                // throws `ClassCastException`.
                serviceInstance = (service as AudioPlayerService.LocalBinder).service
                serviceInstance?.let {
                    if (it.isServiceRunning) {
                        // The bar is filled only when the service is running, has both a peer and
                        // an audio model, and the view still exists. Otherwise one of the branches
                        // below treats the bar as stale.
                        if (serviceInstance!!.currentPeer != null &&
                            serviceInstance!!.currentAudioModel != null &&
                            isViewBounded()
                        ) {
                            currentAudio = serviceInstance!!.currentAudioModel
                            // Both values are nullable and joined by string concatenation. For
                            // example, title "Song" with a null artist shows "Song - null".
                            binding.audioPlayerNotificationTitleTV.text =
                                currentAudio?.title + " - " + currentAudio?.artist
                            if (serviceInstance!!.isPlaying) {
                                binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_pause_music)
                            } else {
                                binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_play_music)
                            }
                            binding.audioPlayerNotificationPB.visibility = View.GONE
                            binding.audioPlayerNotificationPauseIV.visibility = View.VISIBLE

                            // From here on, state changes arrive through the `UpdateUi` overrides
                            // below until `onPause` or `onDestroy` removes the updater.
                            serviceInstance?.addNotificationBarUpdater(this@AudioNotificationFragment)
                        } else {
                            //unbind inactual fragment
                            if (isServiceBound && serviceConnection != null) {
                                requireActivity().unbindService(serviceConnection!!)
                                isServiceBound = false
                            }
                            serviceInstance = null
                            closeAudioBar()
                        }
                    } else {
                        //unbind inactual fragment
                        if (isServiceBound && serviceConnection != null) {
                            requireActivity().unbindService(serviceConnection!!)
                            isServiceBound = false
                        }
                        serviceInstance = null
                        closeAudioBar()
                    }
                } ?: run {
                    //unbind inactual fragment
                    if (isServiceBound && serviceConnection != null) {
                        requireActivity().unbindService(serviceConnection!!)
                        isServiceBound = false
                    }
                    closeAudioBar()
                }
            }

            // Called when the service process goes away; the bar closes because there is nothing
            // left to control.
            override fun onServiceDisconnected(className: ComponentName?) {
                isServiceBound = false
                serviceInstance = null
                closeAudioBar()
            }
        }

        // Bind to the player service
        val intent = Intent(requireActivity(), AudioPlayerService::class.java)
        // A failed bind returns false, which leaves `isServiceBound` false, so the later unbinds
        // are skipped.
        isServiceBound = requireActivity().bindService(
            intent, serviceConnection!!,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Plays the slide-out animation first and removes the fragment in `onAnimationEnd`. If `view`
     * is null, `startAnimation` is never called.
     */
    private fun closeAudioBar() {
        val animation: Animation = AnimationUtils.loadAnimation(
            requireContext(),
            androidx.appcompat.R.anim.abc_slide_out_top
        )
        // 200 ms replaces the duration defined in the animation resource.
        animation.duration = 200

        // Remove the fragment once the slide-out animation ends
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                try {
                    // Any exception from the removal is swallowed, for example when the fragment
                    // is no longer attached to a manager.
                    requireFragmentManager().beginTransaction()
                        .remove(this@AudioNotificationFragment)
                        .commitAllowingStateLoss()
                } catch (e: java.lang.Exception) {
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view?.startAnimation(animation)
    }

    /**
     * Repeats the `onPause` cleanup; the guard and null-safe calls make it harmless when pause
     * already ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        serviceInstance?.removeNotificationBarUpdater(this)
        if (isServiceBound && serviceConnection != null) {
            requireActivity().unbindService(serviceConnection!!)
            isServiceBound = false
        }
        serviceInstance = null
    }


    /**
     * Unbinds and closes the bar but leaves `serviceInstance` set; `onPause` or `onDestroy` clears
     * it later.
     */
    override fun onStopService(currentAudio: AudioModel?) {
        //unbind inactual fragment
        if (isServiceBound && serviceConnection != null) {
            requireActivity().unbindService(serviceConnection!!)
            isServiceBound = false
        }
        closeAudioBar()
    }

    /**
     * A new track is playing, so the button shows the pause icon. `isViewBounded` keeps a callback
     * that arrives after the view is gone from touching the binding.
     */
    override fun onPlayNewMusic(currentAudio: AudioModel?) {
        this.currentAudio = currentAudio
        if (isViewBounded()) {
            binding.audioPlayerNotificationTitleTV.text =
                currentAudio?.title + " - " + currentAudio?.artist
            binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_pause_music)
            binding.audioPlayerNotificationPB.visibility = View.GONE
            binding.audioPlayerNotificationPauseIV.visibility = View.VISIBLE
        }
    }

    /**
     * Stopped, so the button shows the play icon.
     */
    override fun onStopMusic(currentAudio: AudioModel?) {
        this.currentAudio = currentAudio
        if (isViewBounded()) {
            binding.audioPlayerNotificationTitleTV.text =
                currentAudio?.title + " - " + currentAudio?.artist
            binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_play_music)
            binding.audioPlayerNotificationPB.visibility = View.GONE
            binding.audioPlayerNotificationPauseIV.visibility = View.VISIBLE
        }
    }

    /**
     * Playing again, so the button shows the pause icon.
     */
    override fun onResumeMusic(currentAudio: AudioModel?) {
        this.currentAudio = currentAudio
        if (isViewBounded()) {
            binding.audioPlayerNotificationTitleTV.text =
                currentAudio?.title + " - " + currentAudio?.artist
            binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_pause_music)
            binding.audioPlayerNotificationPB.visibility = View.GONE
            binding.audioPlayerNotificationPauseIV.visibility = View.VISIBLE
        }
    }

    /**
     * Paused, so the button shows the play icon.
     */
    override fun onPauseMusic(currentAudio: AudioModel?) {
        this.currentAudio = currentAudio
        if (isViewBounded()) {
            binding.audioPlayerNotificationTitleTV.text =
                currentAudio?.title + " - " + currentAudio?.artist
            binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_play_music)
            binding.audioPlayerNotificationPB.visibility = View.GONE
            binding.audioPlayerNotificationPauseIV.visibility = View.VISIBLE
        }
    }

    /**
     * An error is shown like a pause: the play icon, with the progress indicator hidden so the
     * user can retry.
     */
    override fun onError(currentAudio: AudioModel?) {
        this.currentAudio = currentAudio
        if (isViewBounded()) {
            binding.audioPlayerNotificationTitleTV.text =
                currentAudio?.title + " - " + currentAudio?.artist
            binding.audioPlayerNotificationPauseIV.setImageResource(im.actor.sdk.R.drawable.ic_play_music)
            binding.audioPlayerNotificationPB.visibility = View.GONE
            binding.audioPlayerNotificationPauseIV.visibility = View.VISIBLE
        }
    }
}
