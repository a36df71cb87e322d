/*
 * Video page of the media player pager. Nothing downloads until the center button is tapped, which
 * asks the messenger to download the message's remote file. Once the download is done, the button
 * becomes a play button. play() lazily builds one ExoPlayer per holder, attaches it to the player
 * view and starts the file, and a listener forwards readiness with the duration, the end, the
 * playing state and errors to the screen. While it plays, a task posted on the root view reports
 * the position every 500 ms; unbind() cancels that task, releases the player and shows the
 * thumbnail again for the next item.
 */
package im.actor.sdk.controllers.media.player.media.view.adapter

import android.graphics.Bitmap
import android.net.Uri
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.davemorrissey.labs.subscaleview.ImageSource
import com.droidkit.progress.CircularView
import im.actor.core.entity.content.FileRemoteSource
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerCallBack
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerFragment
import im.actor.sdk.databinding.MediaPlayerVideoItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import java.io.File

/**
 * A video page: downloaded on a tap of its play button, then played in place; the screen hears of
 * its duration, progress, state, end and errors.
 */
class MediaPlayerVideoHolder(binding: MediaPlayerVideoItemBinding, parentCallBack: MediaPlayerCallBack) :
    MediaPlayerBaseViewHolder<MediaPlayerVideoItemBinding>(binding, parentCallBack) {

    override val progressbar: CircularView = binding.mediaPlayerVideoItemProgressBarCV
    override val centerActionContainer: FrameLayout = binding.mediaPlayerVideoItemCenterActionsFL
    override val centerActionBtn: AppCompatImageView = binding.mediaPlayerVideoItemActionBtnIV
    override val mediaType = MediaPlayerFragment.Companion.MediaType.VIDEO
    override val isAutoStartDownload = false

    private var player: ExoPlayer? = null
    private var file: File? = null
    /**
     * Reports the position in milliseconds, cut to Int, and reposts itself every 500 ms. Once the
     * player is null it returns without reposting, so the loop ends.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            val player = player ?: return
            parentCallBack.onVideoProgress(this@MediaPlayerVideoHolder, player.currentPosition.toInt())
            binding.root.postDelayed(this, 500)
        }
    }

    init {
        binding.mediaPlayerVideoItemPlayerViewSPV.setOnClickListener { parentCallBack.onScreenTaped(this) }
    }

    /**
     * Only content whose source is a FileRemoteSource can start a download; with any other source
     * the tap does nothing.
     */
    override fun onNotDownloaded() {
        // the play button downloads the video first
        centerActionBtn.setOnClickListener {
            (content?.source as? FileRemoteSource)?.let { ActorSDKMessenger.messenger().startDownloading(it.fileReference) }
        }
    }

    override fun showThumbnail(bitmap: Bitmap?) {
        bitmap?.let { binding.mediaPlayerVideoItemThumbnailIV.setImage(ImageSource.bitmap(it)) }
    }

    override fun onDownloaded(reference: FileSystemReference) {
        // The path is kept for play(), which returns without doing anything until this has run.
        file = File(reference.descriptor)
        centerActionBtn.setImageDrawable(AppCompatResources.getDrawable(itemView.context, R.drawable.ic_play_music))
        centerActionBtn.setOnClickListener { play() }
        centerActionContainer.visible()
    }

    private fun play() {
        val file = file ?: return
        // Reuses the holder's player if there is one; otherwise it builds one and stores it, so
        // unbind() can release it later.
        val player = player ?: ExoPlayer.Builder(itemView.context).build().also { player = it }
        binding.mediaPlayerVideoItemPlayerViewSPV.player = player
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> parentCallBack.onVideoPrepared(this@MediaPlayerVideoHolder, player.duration)
                    Player.STATE_ENDED -> parentCallBack.onVideoEnded(this@MediaPlayerVideoHolder)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                parentCallBack.onVideoPlayingStateChanged(this@MediaPlayerVideoHolder, isPlaying)
                // Any pending report is removed before a new one is posted, so only one progress
                // loop runs; a pause simply ends the loop.
                binding.root.removeCallbacks(progressTask)
                if (isPlaying) binding.root.post(progressTask)
            }

            override fun onPlayerError(error: PlaybackException) {
                parentCallBack.onVideoError(this@MediaPlayerVideoHolder, error)
            }
        })
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        player.prepare()
        player.play()
        // The thumbnail is hidden so the player view shows; unbind() makes it visible again.
        binding.mediaPlayerVideoItemThumbnailIV.gone()
        centerActionContainer.gone()
    }

    override fun onDetach() {
        // Only pauses, so the player and its position stay until unbind() releases them.
        player?.pause()
    }

    override fun unbind() {
        super.unbind()
        binding.root.removeCallbacks(progressTask)
        player?.release()
        player = null
        file = null
        binding.mediaPlayerVideoItemThumbnailIV.visible()
    }
}
