/*
 * Binds to AudioPlayerService while resumed and mirrors its current track: title, artist,
 * duration, cover, the play or pause icon and a seek bar in milliseconds. On connecting, it
 * registers itself as a notification bar updater so the service's callbacks redraw the view. It
 * finishes the activity instead if the service has no track, is not running or the view is gone.
 * While a track plays, seekTask copies the service position into the seek bar every 250 ms; a drag
 * suspends the copying, and releasing the bar seeks the service. onPause undoes all of this: it
 * stops the task, unregisters, drops the service and unbinds.
 */
package im.actor.sdk.controllers.media.player.audio.controller

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel
import im.actor.sdk.databinding.AudioPlayerHeadBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * The full player of AudioPlayerActivity: the current track with its cover, position, play/pause,
 * previous and next. It closes the activity when the service holds no track or stops.
 */
class AudioPlayerFragment : BaseViewBindingFragment<AudioPlayerHeadBinding>(), UpdateUi {

    private var service: AudioPlayerService? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 250 ms. It is removed whenever show runs, when a drag starts and in
     * onPause, and posted again only while playing.
     */
    private val seekTask = object : Runnable {
        override fun run() {
            service?.let { binding.audioPlayerFragmentProgressSB.progress = it.seek }
            handler.postDelayed(this, 250)
        }
    }
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val instance = (binder as? AudioPlayerService.LocalBinder)?.service
            val audio = instance?.currentAudioModel
            // A missing track, a stopped service or a view already torn down closes the activity
            // instead of showing an empty player; a freshly created service lands here because it
            // has no track.
            if (audio == null || !instance.isServiceRunning || !isViewBounded) {
                requireActivity().finish()
                return
            }
            service = instance
            instance.addNotificationBarUpdater(this@AudioPlayerFragment)
            // Draws the current state at once, because the service calls its updaters only on
            // later changes.
            if (instance.isPlaying) onPlayNewMusic(audio) else onPauseMusic(audio)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        AudioPlayerHeadBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.audioPlayerFragmentPlayIV.setOnClickListener {
            // Ignored until the service is connected. The command goes out as a start intent, and
            // the service's resulting callback redraws the icon.
            val playing = service?.isPlaying ?: return@setOnClickListener
            requireActivity().startService(
                Intent(requireActivity(), AudioPlayerService::class.java)
                    .setAction(if (playing) AudioPlayerService.ACTION_PAUSE else AudioPlayerService.ACTION_RESUME)
            )
        }
        binding.audioPlayerFragmentNextIV.setOnClickListener { service?.skip(1) }
        binding.audioPlayerFragmentPreviousIV.setOnClickListener { service?.skip(-1) }
        binding.audioPlayerFragmentProgressSB.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The bar counts milliseconds while formatDuration is given seconds, so a progress
                // of 83500 is passed as 83.
                binding.audioPlayerFragmentNowSecondTV.text = messenger().formatter.formatDuration(progress / 1000)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = handler.removeCallbacks(seekTask)

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The bar's value is already in milliseconds, the unit that seekTo takes.
                service?.seekTo(seekBar.progress)
                if (service?.isPlaying == true) handler.post(seekTask)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        requireActivity().bindService(Intent(requireActivity(), AudioPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(seekTask)
        service?.removeNotificationBarUpdater(this)
        // Cleared before unbinding so that clicks and the seek task cannot reach the service while
        // it is unbound; a normal unbind does not call onServiceDisconnected.
        service = null
        requireActivity().unbindService(connection)
    }

    /**
     * Back is left to the activity, which closes the player.
     */
    fun onBackPressed() = false

    private fun show(audio: AudioModel?, playing: Boolean) {
        if (!isViewBounded || audio == null) return
        binding.audioPlayerFragmentMusicNameTV.text = audio.title
        binding.audioPlayerFragmentMusicSingerTV.text = audio.artist
        binding.audioPlayerFragmentDurationSecondTV.text = messenger().formatter.formatDuration(audio.duration)
        audio.coverBitMap?.let { binding.audioPlayerFragmentImageIV.setImageBitmap(it) }
            ?: binding.audioPlayerFragmentImageIV.setImageResource(R.drawable.oval_white_transparent)
        // duration is in seconds and the bar in milliseconds, so a 180-second track gives a max of
        // 180000.
        binding.audioPlayerFragmentProgressSB.max = audio.duration * 1000
        binding.audioPlayerFragmentProgressSB.progress = service?.seek ?: 0
        binding.audioPlayerFragmentPlayIV.setImageResource(if (playing) R.drawable.ic_pause_music else R.drawable.ic_play_music)
        // Removed before any repost, so at most one copy of the task is queued.
        handler.removeCallbacks(seekTask)
        if (playing) handler.post(seekTask)
    }

    override fun onPlayNewMusic(currentAudio: AudioModel?) = show(currentAudio, true)

    override fun onResumeMusic(currentAudio: AudioModel?) = show(currentAudio, true)

    override fun onPauseMusic(currentAudio: AudioModel?) = show(currentAudio, false)

    override fun onStopMusic(currentAudio: AudioModel?) = show(currentAudio, false)

    override fun onError(currentAudio: AudioModel?) = show(currentAudio, false)

    override fun onStopService(currentAudio: AudioModel?) {
        // activity is null once the fragment is detached, and then nothing happens.
        activity?.finish()
    }
}
