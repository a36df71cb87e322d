/*
 * Base class for the pager's page holders. bind needs a message whose content is a
 * DocumentContent, and when the source is remote it binds a FileVM. The FileVM's callbacks move
 * the page through not-downloaded, downloading and downloaded states. Each state change updates
 * the holder's flags, calls the matching open hook for subclasses, reports to the
 * MediaPlayerCallBack and reshapes the shared center button and progress ring. While the file is
 * not downloaded, a blurred fast thumbnail is built once on a worker thread and shown on the main
 * thread. The adapter calls unbind on recycle to reset all of this.
 */
package im.actor.sdk.controllers.media.player.media.view.adapter

import android.content.res.Configuration
import android.graphics.Bitmap
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.droidkit.progress.CircularView

import im.actor.core.entity.Message
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Runtime
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerCallBack
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.images.ops.ImageLoading

import kotlin.concurrent.thread

abstract class MediaPlayerBaseViewHolder<T : ViewBinding>(
    protected val binding: T,
    protected val parentCallBack: MediaPlayerCallBack
) : RecyclerView.ViewHolder(binding.root) {
    abstract val progressbar: CircularView
    abstract val centerActionContainer: FrameLayout
    abstract val centerActionBtn: AppCompatImageView
    abstract val mediaType: MediaPlayerFragment.Companion.MediaType
    /**
     * Passed to bindFile, so each subclass decides whether its file starts downloading as soon as
     * it is bound.
     */
    abstract val isAutoStartDownload: Boolean

    var content: DocumentContent? = null
    private var fileVM: FileVM? = null

    /**
     * Together with isThumbnailProcessing, guards processThumbnailIfNeeded. Processing blocks a
     * second worker while one runs, and processed stops any later rebuild until unbind clears
     * both.
     */
    internal var isThumbnailProcessed: Boolean = false
    internal var isThumbnailProcessing: Boolean = false
    /**
     * Set true only when onDownloaded delivers a non-null reference. It also stops a late
     * thumbnail from covering the loaded media.
     */
    var isDownloaded: Boolean = false
    /**
     * While true, setCenterActionsContainerVisibility refuses to hide the center controls, so the
     * cancel button stays reachable.
     */
    private var isDownloading: Boolean = false

    abstract fun showThumbnail(bitmap: Bitmap?)

    open fun onAttach() {}
    open fun onDetach() {}
    open fun onNotDownloaded() {}
    open fun onDownloading(progress: Float) {}
    open fun onDownloaded(reference: FileSystemReference) {}
    open fun onConfigurationChanged(newConfig: Configuration) {}

    /**
     * The cast throws for content that is not a DocumentContent. A source that is not remote
     * leaves fileVM null, so no state callback ever fires for this page.
     */
    open fun bind(message: Message) {
        content = message.content as DocumentContent
        val contentSource = content?.source
        if (contentSource is FileRemoteSource) {
            fileVM = ActorSDKMessenger
                .messenger()
                .bindFile(
                    contentSource.fileReference,
                    isAutoStartDownload,
                    object : FileVMCallback {
                        // Clears both flags, lets the subclass react and reports outward, then
                        // rebuilds the center button. content!! expects the callback to arrive
                        // while a message is still bound.
                        override fun onNotDownloaded() {
                            isDownloaded = false
                            isDownloading = false
                            this@MediaPlayerBaseViewHolder.onNotDownloaded()
                            parentCallBack.onNotDownloaded(this@MediaPlayerBaseViewHolder)
                            processThumbnailIfNeeded(content!!.fastThumb)
                            gone(progressbar)
                            with(centerActionBtn) {
                                when (mediaType) {
                                    MediaPlayerFragment.Companion.MediaType.PHOTO -> {
                                        setImageDrawable(
                                            AppCompatResources.getDrawable(
                                                itemView.context,
                                                R.drawable.ic_download
                                            )
                                        )
                                        // A photo downloads only when tapped, and only with
                                        // storage read/write permission. Without it, the owner is
                                        // asked to show the no-permission toast instead.
                                        setOnClickListener {
                                            if (PermissionDisclosureActivity.hasReadWritePermission(itemView.context, false)) {
                                                ActorSDKMessenger.messenger()
                                                    .startDownloading(contentSource.fileReference)
                                            } else {
                                                parentCallBack.showToast(
                                                    this@MediaPlayerBaseViewHolder,
                                                    R.string.no_storage_permission
                                                )
                                            }
                                        }
                                    }

                                    // Videos only get the play icon. This branch sets no click
                                    // listener.
                                    MediaPlayerFragment.Companion.MediaType.VIDEO -> {
                                        setImageDrawable(
                                            AppCompatResources.getDrawable(
                                                itemView.context,
                                                R.drawable.ic_play_music
                                            )
                                        )
                                    }
                                }
                            }
                            visible(centerActionContainer)
                        }

                        // Called again as the download advances. Each call reapplies the cross
                        // icon and a cancel listener keyed by the file id.
                        override fun onDownloading(progress: Float) {
                            isDownloaded = false
                            isDownloading = true
                            this@MediaPlayerBaseViewHolder.onDownloading(progress)
                            parentCallBack.onDownloading(this@MediaPlayerBaseViewHolder)
                            processThumbnailIfNeeded(content!!.fastThumb)
                            with(centerActionBtn) {
                                setImageDrawable(
                                    AppCompatResources.getDrawable(
                                        itemView.context,
                                        R.drawable.ic_cross
                                    )
                                )
                                setOnClickListener {
                                    ActorSDKMessenger.messenger()
                                        .cancelDownloading(contentSource.fileReference.fileId)
                                }
                            }

                            with(progressbar) {
                                // Maps the 0 to 1 fraction onto the ring's value. For example, 0.5
                                // gives 1 + (50 + 1) = 52, 0 gives 2 and 1.0 gives 102.
                                setValue(1 + (progress * 100 + 1).toInt())
                                visible(this)
                            }

                            visible(centerActionContainer)
                        }

                        // A null reference clears both flags and returns without touching the
                        // views or reporting anything.
                        override fun onDownloaded(reference: FileSystemReference?) {
                            if (reference == null) {
                                isDownloaded = false
                                isDownloading = false
                                return
                            }
                            isDownloaded = true
                            isDownloading = false
                            this@MediaPlayerBaseViewHolder.onDownloaded(reference)
                            parentCallBack.onDownloaded(this@MediaPlayerBaseViewHolder)
                            // Only the progress ring is hidden here. The center container's
                            // visibility is left unchanged.
                            gone(progressbar)
                        }
                    }
                )
        }
    }

    /**
     * Clearing the thumbnail flags lets the next bound message build its own thumbnail. Detaching
     * fileVM stops callbacks for the old file from reaching this reused holder.
     */
    open fun unbind() {
        isThumbnailProcessed = false
        isThumbnailProcessing = false
        isDownloaded = false
        isDownloading = false
        fileVM?.detach()
        fileVM = null
        content = null
    }

    /**
     * isSlow is passed to ViewUtils for both of its flags. Hide requests are ignored while a
     * download runs, but show requests always go through.
     */
    open fun setCenterActionsContainerVisibility(isVisible: Boolean, isSlow: Boolean) {
        if (isDownloading && !isVisible) return
        centerActionContainer.apply {
            if (isVisible) {
                ViewUtils.showView(this, isSlow, isSlow)
            } else {
                ViewUtils.goneView(this, isSlow, isSlow)
            }
        }
    }

    /**
     * Decoding, blurring and scaling run off the main thread, because the not-downloaded and
     * downloading callbacks can both call this. If an exception is caught, img keeps the last
     * value it was given, possibly null.
     */
    private fun processThumbnailIfNeeded(fastThumb: FastThumb?) {
        if (!isThumbnailProcessed) {
            if (!isThumbnailProcessing) {
                isThumbnailProcessing = true
                val boundContent = content
                thread {
                    var img: Bitmap? = null
                    if (fastThumb != null)
                        try {
                            img = ImageLoading.loadBitmap(fastThumb.image)
                            img = FastThumbLoader.blur(img, 7f)
                            val scaledWidth = Screen.getWidth()
                            val scaledHeight = Screen.getHeight()
                            // Scales to fit the screen while keeping the aspect ratio. For
                            // example, a 90x60 thumbnail on a 1080x2340 screen gives ratios 12 and
                            // 39, so the smaller ratio 12 yields 1080x720.
                            val ratio = minOf(
                                scaledWidth.toDouble() / img!!.width,
                                scaledHeight.toDouble() / img.height
                            )
                            img = Bitmap.createScaledBitmap(
                                img,
                                (img.width * ratio).toInt(),
                                (img.height * ratio).toInt(),
                                true
                            )
                        } catch (e: Exception) {
                        }
                    // Views and flags are touched only on the main thread. The identity check
                    // compares the message captured before the worker started with the one bound
                    // now.
                    Runtime.postToMainThread {
                        // A result for a message this holder no longer shows is dropped.
                        if (content !== boundContent) return@postToMainThread
                        // If the full file arrived while the worker ran, the blurred preview is
                        // not shown over it, but the flags are still marked done.
                        if (!isDownloaded) {
                            showThumbnail(img)
                        }
                        isThumbnailProcessing = false
                        isThumbnailProcessed = true
                    }
                }
            }
        }
    }

}
