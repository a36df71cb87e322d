/*
 * Renders a photo or video message as an image with a central action button and a circular
 * progress indicator. setPhoto first calls unBind, then reads the message's document content and
 * binds its source. A FileRemoteSource goes through a FileVM whose callbacks switch between the
 * download, cancel and downloaded states. A FileLocalSource goes through an UploadFileVM whose
 * callbacks show the upload, cancel-dialog and uploaded states. Every callback posts its view
 * changes to Dispatchers.Main through GlobalScope, and the view state is shared through
 * currentMessage, which guards against rebinding, and isFastThumbLoaded, which limits the blurred
 * thumbnail to one request per binding.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.PhotoContent
import im.actor.core.entity.content.VideoContent
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileVM
import im.actor.core.viewmodel.UploadFileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.MediaViewBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each constructor repeats the same hierarchy, thumbnail loader and progress setup, and only the
 * attribute-based constructors then call init to apply XML overrides.
 */
class MediaView : ConstraintLayout {

    private val binding: MediaViewBinding
    /**
     * Compared with == at the start of setPhoto to skip rebinding the same message. unBind,
     * non-document content and onUploaded clear it so that a later call binds again.
     */
    private var currentMessage: MessageModel? = null

    /**
     * Set only when the message source is a FileRemoteSource, and released by unBind.
     */
    private var fileVM: FileVM? = null
    /**
     * Set only when the message source is a FileLocalSource, and released by unBind.
     */
    private var uploadFileVM: UploadFileVM? = null
    /**
     * Starts at 4dp and is replaced in init by the cornerRadius attribute. Only the two top
     * corners use it; the bottom corners stay square.
     */
    private var cornerRadius = 0f
    /**
     * Reset by unBind, so each new binding may request its own fast thumbnail once.
     */
    private var isFastThumbLoaded = false
    /**
     * Built with the current cornerRadius, so init creates it again after reading the attribute.
     */
    private var fastThumbLoader: FastThumbLoader? = null

    /**
     * The code-only constructor never calls init, so it keeps the 4dp radius and the builder's
     * default scale type. setCornersRadii takes top-left, top-right, bottom-right and bottom-left,
     * which here rounds only the top edge.
     */
    constructor(context: Context) : super(context) {
        binding = MediaViewBinding.inflate(LayoutInflater.from(context), this, true)
        cornerRadius = Screen.dp(4f).toFloat()
        binding.mediaViewImageDV.hierarchy = GenericDraweeHierarchyBuilder(resources)
            .setFadeDuration(200)
            .setRoundingParams(
                RoundingParams().setCornersRadii(cornerRadius, cornerRadius, 0f, 0f)
                    .setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
            )
            .build()
        fastThumbLoader = FastThumbLoader(context, binding.mediaViewImageDV, cornerRadius)
        // A range of 0..100 lets the callbacks pass a percentage-like value computed from the
        // fractional progress.
        binding.mediaViewProgressCV.setMaxValue(100)
        binding.mediaViewProgressCV.setValue(0)
        binding.mediaViewProgressCV.setUseRotation(true)
    }

    /**
     * Runs the same setup as the code-only constructor, then lets init(attrs) override the radius
     * and scale type from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = MediaViewBinding.inflate(LayoutInflater.from(context), this, true)
        cornerRadius = Screen.dp(4f).toFloat()
        binding.mediaViewImageDV.hierarchy = GenericDraweeHierarchyBuilder(resources)
            .setFadeDuration(200)
            .setRoundingParams(
                RoundingParams().setCornersRadii(cornerRadius, cornerRadius, 0f, 0f)
                    .setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
            )
            .build()
        fastThumbLoader = FastThumbLoader(context, binding.mediaViewImageDV, cornerRadius)
        binding.mediaViewProgressCV.setMaxValue(100)
        binding.mediaViewProgressCV.setValue(0)
        binding.mediaViewProgressCV.setUseRotation(true)
        init(attrs)
    }

    /**
     * Same sequence as the two-argument constructor, with defStyleAttr passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = MediaViewBinding.inflate(LayoutInflater.from(context), this, true)
        cornerRadius = Screen.dp(4f).toFloat()
        binding.mediaViewImageDV.hierarchy = GenericDraweeHierarchyBuilder(resources)
            .setFadeDuration(200)
            .setRoundingParams(
                RoundingParams().setCornersRadii(cornerRadius, cornerRadius, 0f, 0f)
                    .setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
            )
            .build()
        fastThumbLoader = FastThumbLoader(context, binding.mediaViewImageDV, cornerRadius)
        binding.mediaViewProgressCV.setMaxValue(100)
        binding.mediaViewProgressCV.setValue(0)
        binding.mediaViewProgressCV.setUseRotation(true)
        init(attrs)
    }

    /**
     * Must run after the binding and drawee hierarchy exist, because it changes the rounding
     * params of that hierarchy in place.
     */
    fun init(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MediaView)

        // Falls back to 4dp when the attribute is absent, which matches the radius the
        // constructors already used.
        cornerRadius = a.getDimension(R.styleable.MediaView_cornerRadius, Screen.dp(4f).toFloat())
        val hierarchyImage = binding.mediaViewImageDV.hierarchy
        hierarchyImage?.roundingParams = RoundingParams().setCornersRadii(cornerRadius, cornerRadius, 0f, 0f)
            .setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
        // The earlier loader still holds the constructor's radius, so it is replaced to keep
        // thumbnail corners in step with the full image.
        fastThumbLoader = FastThumbLoader(context, binding.mediaViewImageDV, cornerRadius)
        if (hierarchyImage != null) {
            // Maps the attribute's integer to both the ImageView scale type and Fresco's
            // actual-image scale type, with 2 (FIT_CENTER) as the default. For example, 7 selects
            // Fresco FOCUS_CROP, while the view itself gets CENTER_CROP. The value -1 sets MATRIX
            // and a null Fresco scale type.
            val scaleType = when (a.getInt(
                R.styleable.MediaView_actualImageScaleType,
                2
            )) {
                -1 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.MATRIX
                    null
                }
                0 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.FIT_XY
                    ScalingUtils.ScaleType.FIT_XY
                }
                1 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.FIT_START
                    ScalingUtils.ScaleType.FIT_START
                }
                2 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.FIT_CENTER
                    ScalingUtils.ScaleType.FIT_CENTER
                }
                3 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.FIT_END
                    ScalingUtils.ScaleType.FIT_END
                }
                4 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.CENTER
                    ScalingUtils.ScaleType.CENTER
                }
                5 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    ScalingUtils.ScaleType.CENTER_INSIDE
                }
                6 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.CENTER_CROP
                    ScalingUtils.ScaleType.CENTER_CROP
                }
                7 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.CENTER_CROP
                    ScalingUtils.ScaleType.FOCUS_CROP
                }
                8 -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.FIT_START
                    ScalingUtils.ScaleType.FIT_BOTTOM_START
                }
                else -> {
                    binding.mediaViewImageDV.scaleType = ImageView.ScaleType.FIT_CENTER
                    ScalingUtils.ScaleType.FIT_CENTER
                }
            }
            hierarchyImage.actualImageScaleType = scaleType
        }

        // The TypedArray from obtainStyledAttributes has to be recycled once all values are read.
        a.recycle()
    }

    /**
     * pickMode stops downloaded media from taking clicks. onDownloadedMediaClicked receives the
     * bound message when downloaded media is tapped outside pick mode.
     */
    fun setPhoto(
        peer: Peer,
        message: MessageModel,
        pickMode:Boolean = false,
        onDownloadedMediaClicked: ((mm: MessageModel) -> Unit)?
    ) {
        // A repeat call with an equal message keeps the current binding and its callbacks
        // untouched.
        if (message == currentMessage) {
            return
        }

        // Runs before the content check, so non-document content leaves the view hidden (GONE)
        // with nothing bound.
        unBind()

        currentMessage = message
        val content = message.content
        if (content !is DocumentContent) {
            // Clearing the field lets a later call with this same message try again instead of
            // being skipped.
            currentMessage = null
            return
        }

        visible()

        // Clears any previous picture so a reused view does not show stale media while the new
        // source loads.
        binding.mediaViewImageDV.setImageURI(null as String?)

        if (content is VideoContent) {
            binding.mediaViewVideoDurationTV.apply {
                text = LayoutUtil.formatNumber(
                    ActorSDKMessenger.messenger().formatter.formatDuration(content.duration)
                )
                visible()
            }
        } else if (content is PhotoContent) {
            binding.mediaViewVideoDurationTV.apply {
                gone()
            }
        }

        // Sources of any other type bind no view model and show only the cleared image.
        when (val source = content.source) {
            is FileRemoteSource -> {
                fileVM = ActorSDKMessenger.messenger().bindFile(
                    source.fileReference,
                    false,
                    object : FileVMCallback {
                        override fun onNotDownloaded() {
                            GlobalScope.launch(Dispatchers.Main) {
                                binding.mediaViewCenterActionFL.apply {
                                    visible()
                                }

                                binding.mediaViewCenterActionIV.apply {
                                    setImageResource(R.drawable.ic_download)
                                }

                                binding.mediaViewProgressCV.apply {
                                    invisible()
                                }

                                showThumbnail(content.fastThumb)

                                // Downloading starts only when read/write storage permission is
                                // granted. Otherwise a long toast is shown and nothing else
                                // changes.
                                binding.mediaViewCenterActionFL.setOnClickListener {
                                    if (PermissionDisclosureActivity.hasReadWritePermission(
                                            context,
                                            false
                                        )
                                    ) {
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
                                binding.mediaViewCenterActionFL.apply {
                                    visible()
                                }

                                binding.mediaViewCenterActionIV.apply {
                                    setImageResource(R.drawable.ic_cross)
                                }

                                binding.mediaViewProgressCV.apply {
                                    visible()
                                    // Turns fractional progress into the 0..100 scale, for example
                                    // 0.5 gives (50 + 1).toInt() + 1 = 52.
                                    setValue((progress * 100 + 1).toInt() + 1)
                                }

                                // Repeated progress callbacks call this each time, but the
                                // isFastThumbLoaded flag limits the actual request to the first
                                // call.
                                showThumbnail(content.fastThumb)

                                // Cancelling uses only the fileId of the reference, while starting
                                // a download uses the whole reference.
                                binding.mediaViewCenterActionFL.setOnClickListener {
                                    ActorSDKMessenger.messenger()
                                        .cancelDownloading(source.fileReference.fileId)
                                }
                            }
                        }

                        override fun onDownloaded(reference: FileSystemReference) {
                            GlobalScope.launch(Dispatchers.Main) {
                                binding.mediaViewCenterActionFL.apply {
                                    gone()
                                }

                                // The downloaded file's descriptor is loaded as a local file path,
                                // and it replaces any blurred thumbnail.
                                bindImage(reference.descriptor)
                                if (!pickMode) {
                                    setOnClickListener {
                                        onDownloadedMediaClicked?.invoke(message)
                                    }
                                } else {
                                    // setOnClickListener would make the view clickable, so pick
                                    // mode sets it non-clickable explicitly instead.
                                    isClickable = false
                                }
                            }
                        }
                    }
                )
            }
            is FileLocalSource -> {
                // The upload is looked up by the message's rid, not by a file reference.
                uploadFileVM = ActorSDKMessenger.messenger().bindUpload(message.rid,
                    object : UploadFileVMCallback {
                        override fun onNotUploaded() {
                            GlobalScope.launch(Dispatchers.Main) {
                                binding.mediaViewCenterActionFL.apply {
                                    visible()
                                }

                                binding.mediaViewCenterActionIV.apply {
                                    setImageResource(R.drawable.conv_media_upload)
                                }

                                binding.mediaViewProgressCV.apply {
                                    invisible()
                                }

                                // A local source already has its file on disk, so the full image
                                // is shown without a fast thumbnail.
                                bindImage(source.fileDescriptor)
                                if (!pickMode) {
                                    setOnClickListener {
                                    }
                                }
                            }
                        }

                        override fun onUploading(progress: Float) {
                            GlobalScope.launch(Dispatchers.Main) {
                                binding.mediaViewCenterActionFL.apply {
                                    visible()
                                }

                                binding.mediaViewCenterActionIV.apply {
                                    setImageResource(R.drawable.ic_cross)
                                }

                                binding.mediaViewProgressCV.apply {
                                    visible()
                                    setValue((progress * 100 + 1).toInt() + 1)
                                }

                                bindImage(source.fileDescriptor)
                                // Tapping during an upload asks for confirmation. OK stops the
                                // upload for this peer and rid, and the negative button only
                                // dismisses the dialog.
                                setOnClickListener {
                                    val dlg = MaterialAlertDialogBuilder(context)
                                        .setTitle(context.getString(R.string.alert_cancel_upload))
                                        .setPositiveButton(R.string.dialog_ok) { _, _ ->
                                            ActorSDKMessenger.messenger().stopUpload(peer, message.rid)
                                        }
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                    dlg.showSafe()
                                }
                            }
                        }

                        override fun onUploaded() {
                            GlobalScope.launch(Dispatchers.Main) {
                                // Clearing currentMessage defeats the equality guard, so the
                                // following setPhoto call unbinds the upload view model and binds
                                // the message again based on content.source.
                                currentMessage = null
                                isClickable = false
                                setPhoto(peer, message, pickMode, onDownloadedMediaClicked)
                            }
                        }
                    })
            }
        }
    }

    /**
     * The descriptor is treated as a filesystem path and wrapped in a file Uri, with a null caller
     * context.
     */
    private fun bindImage(descriptor: String) {
        val uri = Uri.fromFile(File(descriptor))
        binding.mediaViewImageDV.setImageURI(uri, null)
    }

    /**
     * Sets a blur of 7 before requesting the image, and does so only once per binding and only
     * when the message carries a fast thumbnail.
     */
    private fun showThumbnail(fastThumb: FastThumb?) {
        if (!isFastThumbLoaded && fastThumb != null) {
            isFastThumbLoaded = true
            fastThumbLoader?.setBlur(7f)
            fastThumbLoader?.request(fastThumb.image)
        }
    }

    /**
     * Detaches and drops both view models, clears the bound message, cancels any pending thumbnail
     * load and hides the view. setPhoto calls it before every new binding.
     */
    fun unBind() {
        fileVM?.detach()
        fileVM = null

        uploadFileVM?.detach()
        uploadFileVM = null

        currentMessage = null

        fastThumbLoader?.cancel()
        isFastThumbLoaded = false

        // The view stays hidden until setPhoto finds document content and makes it visible again.
        visibility = GONE
    }
}
