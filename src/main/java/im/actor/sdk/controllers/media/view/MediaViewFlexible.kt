/*
 * Shows a photo or video message's media as a tile that follows the file's download or upload
 * state. setPhoto looks up the message for a file id, then subscribes to a download view model for
 * remote files or an upload view model for local ones. Each callback switches, on the main thread,
 * between an action icon, a progress ring, a blurred fast thumbnail and the loaded image.
 * currentId records which file is bound, and callbacks and thumbnail loads check it. unBind
 * detaches both view models, resets that state and hides the view, and every new bind starts by
 * calling it.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import coil.imageLoader
import coil.request.ImageRequest
import coil.request.videoFrameMillis

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.FileSource
import im.actor.core.entity.content.PhotoContent
import im.actor.core.entity.content.VideoContent
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileVM
import im.actor.core.viewmodel.UploadFileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.MediaViewFlexibleBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.util.images.ops.ImageLoading

import java.io.File

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MediaViewFlexible : ConstraintLayout {

    /**
     * Inflated with attachToParent set to true, so the layout's children are added to this view
     * before any constructor body runs and can be configured there.
     */
    internal val binding = MediaViewFlexibleBinding.inflate(LayoutInflater.from(context), this, true)

    private var fileVM: FileVM? = null
    private var uploadFileVM: UploadFileVM? = null
    /**
     * Holds 0 when nothing is bound. setPhoto compares against it to skip rebinding the same file,
     * and showThumbnail compares against it to drop stale results.
     */
    public var currentId: Long = 0
    /**
     * Stays true for the rest of a bind once a thumbnail load has started, because the download
     * callbacks may fire many times. unBind clears it.
     */
    private var isFastThumbLoaded: Boolean = false

    constructor(context: Context) : super(context) {
        // The ring runs from 0 to 100, the same scale the download and upload callbacks write
        // progress on.
        binding.mediaViewProgressCV.setMaxValue(100)
        binding.mediaViewProgressCV.value = 0
        binding.mediaViewProgressCV.setUseRotation(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding.mediaViewProgressCV.setMaxValue(100)
        binding.mediaViewProgressCV.value = 0
        binding.mediaViewProgressCV.setUseRotation(true)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        binding.mediaViewProgressCV.setMaxValue(100)
        binding.mediaViewProgressCV.value = 0
        binding.mediaViewProgressCV.setUseRotation(true)
        init(attrs)
    }

    fun init(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MediaViewFlexible)
        a.recycle()
    }

    /**
     * Sizes the image view before delegating. The sizing therefore runs even when the delegate
     * returns early because the same file is already bound.
     */
    fun setPhoto(peer: Peer, fileId: Long?, deletable: Boolean, pickMode: Boolean = false, w: Int, h: Int) {
        setMediaViewImageDVLayoutParams(w, h)
        setPhoto(peer, fileId, deletable, pickMode)
    }

    /**
     * Fits a w by h image inside caps taken from the screen size while keeping its aspect ratio,
     * and it scales up small images as well as down. For example, 1000x500 with maxWidth 560 and
     * maxHeight 720 gives ratios 0.56 and 1.44, so the smaller ratio 0.56 yields 560x280.
     */
    private fun setMediaViewImageDVLayoutParams(w: Int, h: Int) {
        val availableHeight: Int = context.resources.displayMetrics.heightPixels - Screen.dp(128f)
        val maxHeight: Int = min(Screen.dp(360f), availableHeight)
        val availableWidth: Int = context.resources.displayMetrics.widthPixels - Screen.dp(32f)
        val maxWidth: Int = min(Screen.dp(280f), availableWidth)
        val widthRatio: Float = maxWidth / w.toFloat()
        val heightRatio: Float = maxHeight / h.toFloat()
        // With w and h both 0 both ratios are Infinity, 0 * Infinity is NaN, and NaN.toInt() is 0,
        // so the view gets a 0x0 size.
        val ratio: Float = min(widthRatio, heightRatio)
        val width: Int = (w * ratio).toInt()
        val height: Int = (h * ratio).toInt()

        binding.mediaViewImageDV.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    fun setPhoto(peer: Peer, fileId: Long?, deletable: Boolean, pickMode: Boolean = false) {
        if (fileId != null && fileId == currentId) {
            // Already bound to this file
            return
        }

        // Unbinding all binded values
        unBind()

        // A null or zero id only clears the view. It stays GONE from unBind.
        if (fileId == null || fileId == 0L) {
            currentId = 0
            return
        }

        // Assigning new value
        currentId = fileId

        // The file id doubles as the key of the message in the peer's conversation engine.
        val message: Message? =
            ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(fileId)
        if (message == null) {
            currentId = 0
            return
        }
        val content = message.content as? DocumentContent
        // Content that is not a document, or a missing message, leaves the view unbound and
        // hidden.
        if (content == null) {
            currentId = 0
            return
        }
        // Bind new file
        visible()
        // Clears the previous file's picture so it does not show while the new one loads.
        binding.mediaViewImageDV.setImageURI(null)
        // Document types other than video and photo leave the duration label as it was.
        when (content) {
            is VideoContent -> {
                binding.mediaViewVideoDurationTV.text =
                    LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatDuration(content.duration))
                binding.mediaViewVideoDurationTV.visible()
            }

            is PhotoContent -> {
                binding.mediaViewVideoDurationTV.gone()
            }
        }
        val source: FileSource? = content.source
        // Remote files follow download state and local files follow upload state. Any other source
        // binds neither.
        if (source is FileRemoteSource) {
            fileVM = ActorSDKMessenger.messenger().bindFile(source.fileReference, false, object : FileVMCallback {
                override fun onNotDownloaded() {
                    // Every callback posts its view changes to Dispatchers.Main, whichever thread
                    // delivers it.
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.mediaViewCenterActionFL.visible()
                        binding.mediaViewCenterActionIV.setImageResource(R.drawable.ic_download)
                        binding.mediaViewProgressCV.invisible()
                        showThumbnail(content.fastThumb)
                        binding.mediaViewCenterActionFL.setOnClickListener {
                            // The download starts only if storage read/write permission is already
                            // granted. Otherwise a toast explains why nothing happens.
                            if (PermissionDisclosureActivity.hasReadWritePermission(context, false)) {
                                ActorSDKMessenger.messenger().startDownloading(source.fileReference)
                            } else {
                                Toast.makeText(
                                    context, R.string.no_storage_permission,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }

                override fun onDownloading(progress: Float) {
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.mediaViewCenterActionFL.visible()
                        binding.mediaViewCenterActionIV.setImageResource(R.drawable.ic_cross)
                        binding.mediaViewProgressCV.visible()
                        // Maps progress to the ring's 0–100 scale with two offsets. For example,
                        // 0.5 gives (50 + 1).toInt() + 1 = 52, and 0.0 gives 2.
                        binding.mediaViewProgressCV.value = (progress * 100 + 1).toInt() + 1
                        showThumbnail(content.fastThumb)
                        // While downloading, the center button cancels the transfer by file id.
                        binding.mediaViewCenterActionFL.setOnClickListener {
                            ActorSDKMessenger.messenger().cancelDownloading(source.fileReference.fileId)
                        }
                    }
                }

                override fun onDownloaded(reference: FileSystemReference) {
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.mediaViewCenterActionFL.gone()
                        // The descriptor is treated as a local file path by bindImage.
                        val path = reference.getDescriptor()
                        bindImage(path)
                        // In pick mode the tile does not open the media viewer. Otherwise a tap
                        // opens it for this message, passing along the deletable flag.
                        if (!pickMode) {
                            setOnClickListener {
                                Intents.openMedia(context, peer, message, false, true, deletable)
                            }
                        } else {
                            isClickable = false
                        }
                    }
                }
            })
        } else if (source is FileLocalSource) {
            uploadFileVM = ActorSDKMessenger.messenger().bindUpload(fileId, object : UploadFileVMCallback {
                override fun onNotUploaded() {
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.mediaViewCenterActionFL.visible()
                        binding.mediaViewCenterActionIV.setImageResource(R.drawable.conv_media_upload)
                        binding.mediaViewProgressCV.invisible()

                        // The local source already exists on the device, so its file is shown
                        // straight away while waiting to upload.
                        val path = source.fileDescriptor
                        bindImage(path)
                        if (!pickMode) {
                            this@MediaViewFlexible.setOnClickListener {
                            }
                        }
                    }
                }

                override fun onUploading(progress: Float) {
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.mediaViewCenterActionFL.visible()
                        binding.mediaViewCenterActionIV.setImageResource(R.drawable.ic_cross)
                        binding.mediaViewProgressCV.visible()
                        binding.mediaViewProgressCV.value = (progress * 100 + 1).toInt() + 1
                        val path = source.fileDescriptor
                        bindImage(path)
                        this@MediaViewFlexible.setOnClickListener {
                            // Asks for confirmation first. Only the positive button stops the
                            // upload, identified by the peer and the message's rid.
                            val builder = MaterialAlertDialogBuilder(context).setTitle(context.getString(R.string.alert_cancel_upload)).setPositiveButton(
                                R.string.dialog_ok
                            ) { _: DialogInterface?, _: Int ->
                                ActorSDKMessenger.messenger().stopUpload(peer, message.rid)
                            }.setNegativeButton(R.string.dialog_cancel, null)
                            builder.showSafe()
                        }
                    }
                }

                override fun onUploaded() {
                    GlobalScope.launch(Dispatchers.Main) {
                        if (!pickMode) {
                            this@MediaViewFlexible.setOnClickListener {

                            }
                        }
                        // unBind resets currentId to 0. Without it, the call below would hit the
                        // same-id early return and do nothing. The message is read again, so its
                        // updated source decides the new binding.
                        unBind()
                        // Rebind so the uploaded file is shown from its remote source
                        setPhoto(peer, fileId, deletable, pickMode)
                    }
                }
            })
        }
    }

    /**
     * Uses invisible rather than gone, so both views keep their layout space.
     */
    fun invisibleIcon() {
        binding.mediaViewCenterActionFL.invisible()
        binding.mediaViewVideoDurationTV.invisible()
    }

    /**
     * Loads a local file path through Coil. videoFrameMillis(0) asks for the frame at 0 ms when
     * the file is a video, so photos and videos share this path.
     */
    fun bindImage(descriptor: String) {
        val uri = Uri.fromFile(File(descriptor))

        // set uri to image view
        val view: ImageView = binding.mediaViewImageDV

        val request = ImageRequest.Builder(view.context).data(uri).target(view)

        request.videoFrameMillis(0)

        with(request) {
            // Requests software bitmaps instead of hardware ones.
            allowHardware(false)
            //build
            view.context.imageLoader.enqueue(build())
        }
    }

    /**
     * Despite its name, uri is used as a file path. With scaleSize set, the file is fully decoded
     * only to learn its dimensions for sizing, and an unreadable file yields a 0x0 view.
     */
    fun bindImageWithUri(uri: String, duration: Int = -1, scaleSize: Boolean = false) {
        binding.mediaViewImageDV.setImageURI(null)
        if (scaleSize) {
            val file = File(uri)
            if (file.exists()) {
                val path = file.path
                val bm = ImageHelper.loadOptimizedHQ(path)
                setMediaViewImageDVLayoutParams(bm?.width ?: 0, bm?.height ?: 0)
            }
        }
        binding.mediaViewImageDV.visible()

        val request = ImageRequest.Builder(binding.mediaViewImageDV.getContext()).data(File(uri)).target(binding.mediaViewImageDV)

        with(request) {
            allowHardware(false)
            //build
            binding.mediaViewImageDV.context.imageLoader.enqueue(build())
        }

        binding.mediaViewVideoDurationTV.gone()
        // A duration of 0 or less, including the default -1, keeps the label hidden.
        if (duration > 0) {
            binding.mediaViewVideoDurationTV.text =
                LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatDuration(duration))
            binding.mediaViewVideoDurationTV.visible()
        } else {
            binding.mediaViewVideoDurationTV.gone()
        }
    }

    /**
     * Unlike bindImageWithUri, a non-positive duration leaves the duration label's current
     * visibility unchanged.
     */
    fun bindImage(bitmap: Bitmap, duration: Int = -1) {
        binding.mediaViewImageDV.setImageBitmap(bitmap)

        if (duration > 0) {
            binding.mediaViewVideoDurationTV.text =
                LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatDuration(duration))
            binding.mediaViewVideoDurationTV.visible()
        }
    }

    /**
     * Loads the message's tiny embedded preview once per bind and blurs it with radius 7. A null
     * fastThumb does nothing. The decoding and blurring run on GlobalScope's default dispatcher.
     */
    internal fun showThumbnail(fastThumb: FastThumb?) {
        if (!isFastThumbLoaded && fastThumb != null) {
            isFastThumbLoaded = true
            // Captures the bound id at start, so a result arriving after unBind or a rebind is
            // thrown away at the check below.
            val boundId = currentId
            GlobalScope.launch {
                try {
                    val thumbnail = ImageLoading.loadBitmap(fastThumb.image)
                    val blur = FastThumbLoader.blur(thumbnail, 7f)
                    GlobalScope.launch(Dispatchers.Main) {
                        if (boundId != currentId) return@launch
                        try {
                            // set uri to image view
                            val view: ImageView = binding.mediaViewImageDV
                            view.context.imageLoader.enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(blur).target(view)
                                    .build()
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    // Decode or blur failures are printed and swallowed. The tile then just keeps
                    // its current picture.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Drops both view models after detaching them and resets the bind state. setPhoto makes the
     * view visible again only once it finds a document message to show.
     */
    fun unBind() {
        //
        // Destroy binded ValueModels
        //
        if (fileVM != null) {
            fileVM?.detach()
        }
        fileVM = null

        if (uploadFileVM != null) {
            uploadFileVM?.detach()
        }
        uploadFileVM = null

        //
        // Resetting All View States
        //
        currentId = 0
        // Cleared so the next bind can load its own fast thumbnail.
        isFastThumbLoaded = false
        visibility = View.GONE
    }
}
