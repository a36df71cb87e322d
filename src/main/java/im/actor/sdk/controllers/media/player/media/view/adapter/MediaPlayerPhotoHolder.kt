/*
 * Photo page of the media player pager. It plugs its binding's progress bar and center-action
 * views into the base holder and asks for the download to start without a tap. The thumbnail and,
 * later, the downloaded file are drawn into the same zoomable image view. A tap on that image goes
 * to the screen's callback.
 */
package im.actor.sdk.controllers.media.player.media.view.adapter

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.droidkit.progress.CircularView
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerCallBack
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerFragment
import im.actor.sdk.databinding.MediaPlayerPhotoItemBinding
import im.actor.sdk.util.gone

/**
 * A photo page: the blurred thumbnail while the photo downloads, then the photo, zoomable; a tap
 * shows or hides the screen's bars.
 */
class MediaPlayerPhotoHolder(binding: MediaPlayerPhotoItemBinding, parentCallBack: MediaPlayerCallBack) :
    MediaPlayerBaseViewHolder<MediaPlayerPhotoItemBinding>(binding, parentCallBack) {

    override val progressbar: CircularView = binding.mediaPlayerPhotoItemProgressBarCV
    override val centerActionContainer: FrameLayout = binding.mediaPlayerPhotoItemCenterActionsFL
    override val centerActionBtn: AppCompatImageView = binding.mediaPlayerPhotoItemActionBtnIV
    override val mediaType = MediaPlayerFragment.Companion.MediaType.PHOTO
    /**
     * Set to true here, while the video page sets false and starts its download from its play
     * button.
     */
    override val isAutoStartDownload = true

    init {
        binding.mediaPlayerPhotoItemImageIV.setOnClickListener { parentCallBack.onScreenTaped(this) }
    }

    override fun showThumbnail(bitmap: Bitmap?) {
        // A null thumbnail leaves the image view showing whatever it already had.
        bitmap?.let { binding.mediaPlayerPhotoItemImageIV.setImage(ImageSource.bitmap(it)) }
    }

    override fun onDownloaded(reference: FileSystemReference) {
        // The center actions are hidden only once the file exists; the file at the reference's
        // descriptor replaces the thumbnail in the same view.
        centerActionContainer.gone()
        binding.mediaPlayerPhotoItemImageIV.setImage(ImageSource.uri(reference.descriptor))
    }
}
