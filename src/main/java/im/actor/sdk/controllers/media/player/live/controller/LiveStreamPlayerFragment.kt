/*
 * Plays a live-stream URL taken from the host activity's intent with ExoPlayer and drives an
 * overlay made of a toolbar, a play/pause button and a buffering spinner. onCreate reads the URL.
 * onViewCreated then sets up the toolbar, the click handlers and the player, in that order,
 * because the player callbacks animate views set up in the first two steps. The fragment is its
 * own player listener: buffering shows the overlay, any other state hides it, and tapping the
 * screen toggles it. A main-thread handler hides the overlay three seconds after each showing, and
 * player errors either move back to the live edge or close the screen.
 */
package im.actor.sdk.controllers.media.player.live.controller

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.pickers.file.view.MaterialInterpolator
import im.actor.sdk.databinding.LiveStreamPlayerFragmentBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.util.ViewUtils

class LiveStreamPlayerFragment :
    BaseViewBindingFragment<LiveStreamPlayerFragmentBinding>(),
    Player.Listener {

    private var player: ExoPlayer? = null
    /**
     * Empty until onCreate reads the intent; a blank value makes the fragment call finishActivity
     * before any view is built.
     */
    private var liveStreamUrl: String = ""
    private val hideCenterActionHandler = Handler(Looper.getMainLooper())
    // Hides the controls unless the player exists and is paused
    private val hideCenterActionRunnable = Runnable {
        // isPlaying is null when no player exists, so in that case the controls are still hidden.
        val isPlaying = player?.isPlaying
        if (isPlaying != null && !isPlaying)
            return@Runnable
        setCenterContainerVisibility(false)
    }

    init {
        setHasOptionsMenu(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        liveStreamUrl = requireActivity().intent.getStringExtra("extra_live_stream_url") ?: ""
        if (liveStreamUrl.isBlank())
            finishActivity()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LiveStreamPlayerFragmentBinding {
        return LiveStreamPlayerFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initUI()
        initPlayer()
    }

    private fun initToolbar() {
        // With no title extra, the generic live-stream string is shown.
        setSupportActionBar(binding.liveStreamPlayerToolbar)
        setTitle(requireActivity().intent.getStringExtra("extra_live_stream_title")
            ?: getString(R.string.media_live_stream))
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setDisplayShowCustomEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_back_white)
        }

        binding.liveStreamPlayerToolbar.apply {
            val drawable = overflowIcon
            // The overflow icon is tinted white to match the white title and back arrow over the
            // video.
            drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.WHITE,
                BlendModeCompat.SRC_IN
            )
            setTitleTextColor(Color.WHITE)
            // The toolbar starts above its own top edge and fully transparent, which is the state
            // that setToolbarVisibility animates from and back to.
            top = -height
            alpha = 0f
        }
    }

    private fun initUI() {
        binding.liveStreamPlayerActionsContainerFL.background =
            ActorStyle.tintDrawableColorRes(
                R.drawable.circle_grey,
                R.color.transparent_black_dark,
                context
            )
        binding.liveStreamPlayerProgressBarCV.setValue(80)
        binding.root.setOnClickListener {
            // Each tap flips the overlay: hidden becomes shown, which also restarts the hide
            // timer, and shown becomes hidden unless the player is buffering.
            setCenterContainerVisibility(binding.liveStreamPlayerOverlayFL.visibility != View.VISIBLE)
        }
        binding.liveStreamPlayerActionsIV.setOnClickListener {
            // Flips playWhenReady against the current isPlaying, so playing becomes paused and
            // paused becomes playing; a tap does nothing when there is no player.
            player?.playWhenReady = !(player?.isPlaying ?: return@setOnClickListener)
        }
    }

    private fun initPlayer() {
        player = ExoPlayer.Builder(requireContext())
            .setHandleAudioBecomingNoisy(true)
            .build()

        val mediaSource = MediaItem.Builder()
            .setUri(liveStreamUrl)
            .build()

        player?.setMediaItem(mediaSource)
        player?.addListener(this)

        binding.liveStreamPlayerViewSPV.player = player
        // playWhenReady is set before prepare, so playback begins as soon as enough of the stream
        // has loaded.
        player?.playWhenReady = true
        player?.prepare()
    }

    private fun setCenterContainerVisibility(isVisible: Boolean) {
        if (isVisible) {
            ViewUtils.zoomInView(binding.liveStreamPlayerActionsContainerFL, animate = true)
            showView(binding.liveStreamPlayerOverlayFL, true, true)
            setToolbarVisibility(true)
            startHideTimer()
        } else {
            // While buffering, hide requests are ignored, so the spinner stays on screen until
            // another state arrives.
            if (player?.playbackState == Player.STATE_BUFFERING)
                return
            ViewUtils.zoomOutView(binding.liveStreamPlayerActionsContainerFL, animate = true)
            goneView(binding.liveStreamPlayerOverlayFL, true, true)
            setToolbarVisibility(false)
        }
    }

    private fun setToolbarVisibility(isVisible: Boolean) {
        binding.liveStreamPlayerToolbar.apply {
            // Any running toolbar animation is cleared first, so a quick show-then-hide does not
            // leave two animations fighting over y and alpha.
            clearAnimation()
            if (isVisible) {
                // Showing waits 120 ms and runs 420 ms, while hiding starts at once and takes 300
                // ms, so the toolbar leaves faster than it arrives.
                animate()
                    .setInterpolator(MaterialInterpolator())
                    .y(0f)
                    .alpha(1f)
                    .setStartDelay(120)
                    .setDuration(420)
                    .start()
            } else {
                animate()
                    .setInterpolator(MaterialInterpolator())
                    .y(-height.toFloat())
                    .alpha(0f)
                    .setStartDelay(0)
                    .setDuration(300)
                    .start()
            }
        }
    }

    private fun startHideTimer() {
        // Removing the pending runnable first means that repeated showings restart the
        // three-second countdown instead of stacking several hides.
        hideCenterActionHandler.removeCallbacks(hideCenterActionRunnable)
        hideCenterActionHandler.postDelayed(hideCenterActionRunnable, 3000L)
    }

    private fun resetStream() {
        // For a live item, the default position is the live edge, and prepare reloads the stream
        // from there; this is also the recovery path after an error.
        player?.seekToDefaultPosition()
        player?.prepare()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        binding.liveStreamPlayerActionsIV.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                if (isPlaying) R.drawable.ic_pause_music else R.drawable.ic_play_music
            )
        )
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // BUFFERING shows the spinner with the overlay and starts the hide timer. READY, ENDED or
        // IDLE swaps the button back in and hides the overlay at once, even when paused.
        if (playbackState == Player.STATE_BUFFERING) {
            binding.liveStreamPlayerActionsIV.gone()
            binding.liveStreamPlayerProgressBarCV.visible()
            setCenterContainerVisibility(true)
        } else {
            binding.liveStreamPlayerActionsIV.visible()
            binding.liveStreamPlayerProgressBarCV.gone()
            setCenterContainerVisibility(false)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        when (error.errorCode) {
            // Falling behind the live window is recovered by jumping back to the live edge, and
            // the screen stays open.
            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW ->
                resetStream()
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> {
                Toast.makeText(requireContext(), R.string.error_connection, Toast.LENGTH_SHORT)
                    .showSafe()
                finishActivity()
            }
            else -> {
                Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_SHORT)
                    .showSafe()
                finishActivity()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.live_stream_player_menu, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Each icon is mutated before tinting so the white tint stays on this menu's copy and
            // does not reach other users of the same drawable.
            val drawable = item.icon?.mutate()
            drawable?.let { DrawableCompat.setTint(it, Color.WHITE) }
            item.icon = drawable
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The sync item moves playback back to the live edge.
        return if (item.itemId == R.id.syncLiveStream) {
            resetStream()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released with the view because it was built in onViewCreated.
        player?.release()
    }

}
