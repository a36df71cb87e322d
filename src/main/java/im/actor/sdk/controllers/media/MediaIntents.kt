/*
 * Opens the audio player screen, or slides a mini-player bar fragment into a given container when
 * a player service is active. Each `open...NotificationIfNeeded` helper binds to its service with
 * `BIND_AUTO_CREATE`. When the connection arrives, it checks that the parent fragment is still
 * added and picks a fragment manager. It then replaces the container content with the bar only if
 * the service reports it is running and the container does not already hold that bar type. The
 * connection unbinds itself after that single check, so each bind is a one-shot query. The audio
 * and voice helpers run the same steps with different service, binder and fragment types.
 */
package im.actor.sdk.controllers.media

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import im.actor.sdk.controllers.media.player.audio.controller.AudioNotificationFragment
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerActivity
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.voice.controller.VoiceNotificationFragment
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService
import im.actor.sdk.controllers.root.RootFragment

class MediaIntents {

    companion object {

        /**
         * Keys used as intent extra names; code reading an extra must use the same constant.
         */
        const val LOAD_FULL = "lod_full"
        const val DELETABLE = "deletable"
        const val EXTRA_MESSAGE_ID = "message_id"

        fun openAudioPlayerBottomSheet(activity: Activity) {
            AudioPlayerActivity.launchAudio(activity)
        }

        /**
         * Swallows any exception from `unbindService`, such as the `IllegalArgumentException`
         * Android throws for a connection that is not registered. This lets the early exits in the
         * callbacks unbind without crashing.
         */
        private fun unbindQuietly(context: Context, connection: ServiceConnection) {
            try {
                context.unbindService(connection)
            } catch (e: Exception) {
            }
        }

        /**
         * Binds only to ask `AudioPlayerService` whether it is running. The bar is added from
         * inside the asynchronous connection callback, not when this method returns.
         */
        fun openAudioNotificationIfNeeded(parent: Fragment, containerId: Int) {

            // The activity is captured before binding, so the early-exit unbinds still have a
            // context after the parent detaches, when `requireActivity` would throw.
            val hostActivity = parent.requireActivity()

            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

                    // A safe cast: if the binder is not a `LocalBinder`, or its service is null,
                    // the callback does nothing.
                    val binder = service as? AudioPlayerService.LocalBinder

                    binder?.let {

                        val serviceInstance = it.service

                        serviceInstance?.let {

                            // The parent may have been removed between the bind and this callback,
                            // and its manager could then not take a transaction. So the connection
                            // unbinds and returns.
                            if (!parent.isAdded) {
                                unbindQuietly(hostActivity, this)
                                return
                            }

                            // For a `RootFragment` the container id is looked up in its parent's
                            // manager; any other parent uses its child manager. If the lookup
                            // throws, for example because the fragment is not attached, the
                            // connection is unbound.
                            val fragmentManager: FragmentManager = try {

                                if (parent is RootFragment)
                                    parent.parentFragmentManager
                                else {
                                    parent.childFragmentManager
                                }

                            } catch (e: Exception) {
                                unbindQuietly(hostActivity, this)
                                return
                            }

                            // Replacing only when the container does not already show an
                            // `AudioNotificationFragment` keeps repeated calls from restarting the
                            // bar's slide-in.
                            val currentFragment = fragmentManager.findFragmentById(containerId)
                            if (currentFragment == null
                                || currentFragment !is AudioNotificationFragment) {
                                if (it.isServiceRunning) {

                                    val audioNotificationFragment = AudioNotificationFragment()
                                    val transaction = fragmentManager.beginTransaction()
                                        .setCustomAnimations(
                                            androidx.appcompat.R.anim.abc_slide_in_top,
                                            androidx.appcompat.R.anim.abc_slide_out_top
                                        )
                                        .replace(
                                            containerId,
                                            audioNotificationFragment
                                        )

                                    // `commitAllowingStateLoss` lets the commit run from this
                                    // async callback even after the activity has saved its state.
                                    // The cost is that the bar may be missing after a state
                                    // restore.
                                    transaction.commitAllowingStateLoss()
                                }
                            }
                            try {
                                // One-shot unbind after the check, whether or not a bar was added.
                                // Here `requireActivity` is used, so if the parent detached in the
                                // meantime the call throws and the exception is swallowed.
                                parent.requireActivity().unbindService(this)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                }
            }

            val audioPlayerServiceIntent =
                Intent(parent.requireActivity(), AudioPlayerService::class.java)
            // `BIND_AUTO_CREATE` creates the service if it does not exist yet, so
            // `isServiceRunning` decides whether a bar appears, not the mere success of the bind.
            parent.requireActivity()
                .bindService(
                    audioPlayerServiceIntent,
                    connection,
                    Context.BIND_AUTO_CREATE
                )
        }

        /**
         * Same one-shot bind-check-replace flow as the audio variant, using
         * `VoicePlayerService.VoiceBinder` and `VoiceNotificationFragment`.
         */
        fun openVoiceNotificationIfNeeded(parent: Fragment, containerId: Int) {

            val hostActivity = parent.requireActivity()

            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

                    val binder = service as? VoicePlayerService.VoiceBinder
                    binder?.let {
                        val serviceInstance = it.service
                        serviceInstance?.let {

                            if (!parent.isAdded) {
                                unbindQuietly(hostActivity, this)
                                return
                            }

                            val fragmentManager: FragmentManager = try {

                                if (parent is RootFragment)
                                    parent.parentFragmentManager
                                else {
                                    parent.childFragmentManager
                                }

                            } catch (e: Exception) {
                                unbindQuietly(hostActivity, this)
                                return
                            }

                            // A container already holding a `VoiceNotificationFragment` is left
                            // untouched. Any other fragment there, including an audio bar, is
                            // replaced when the voice service is running.
                            val currentFragment = fragmentManager.findFragmentById(containerId)
                            if (currentFragment == null
                                || currentFragment !is VoiceNotificationFragment
                            ) {
                                if (it.isServiceRunning) {

                                    val audioNotificationFragment = VoiceNotificationFragment()
                                    val transaction = fragmentManager.beginTransaction()
                                        .setCustomAnimations(
                                            androidx.appcompat.R.anim.abc_slide_in_top,
                                            androidx.appcompat.R.anim.abc_slide_out_top
                                        )
                                        .replace(
                                            containerId,
                                            audioNotificationFragment
                                        )
                                    transaction.commitAllowingStateLoss()
                                }
                            }
                            try {
                                parent.requireActivity().unbindService(this)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                }
            }

            val audioPlayerServiceIntent =
                Intent(parent.requireActivity(), VoicePlayerService::class.java)
            parent.requireActivity()
                .bindService(
                    audioPlayerServiceIntent,
                    connection,
                    Context.BIND_AUTO_CREATE
                )
        }
    }
}
