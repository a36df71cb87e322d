/*
 * Shows one message attachment in a reusable layout, either as a rounded photo or video preview or
 * as a file row with name, date, size and a type icon. A caller passes a peer and a message id to
 * setDocument, which looks the message up in the conversation engine and sends photo and video
 * content to setPhoto and other documents to setFile. Each of those first detaches the previous
 * binding through unBind, records the id in currentId, then binds a download view model for remote
 * sources or an upload view model for local ones. The view-model callbacks hop to the main thread
 * to swap icons, progress and click actions. currentId is the shared guard: a repeated id is
 * ignored, and setFile's background thumbnail decode drops its result once the id has changed.
 */
package im.actor.sdk.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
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
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileVM
import im.actor.core.viewmodel.UploadFileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FileViewBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.images.ops.ImageLoading
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Custom layout that inflates its own binding and holds at most one file or upload view-model
 * subscription at a time, so it can be recycled across messages by calling a setter with a new id.
 */
class FileView : ConstraintLayout {

    private lateinit var binding: FileViewBinding
    /**
     * Id of the message currently bound, or 0 when nothing is bound. Every setter compares the
     * requested id against it to skip rebinding the same message, and unBind resets it to 0.
     */
    var currentId: Long = 0L

    /**
     * Download subscription for a remote source. It is filled only by setPhoto or setFile and
     * detached in unBind before any new binding.
     */
    private var fileVM: FileVM? = null
    /**
     * Upload subscription for a local source. Like fileVM, it is replaced only after unBind has
     * detached the previous one.
     */
    private var uploadFileVM: UploadFileVM? = null

    /**
     * Code-only constructor. It sets up the drawee hierarchy and progress widgets like the others,
     * but it has no attributes, so init is not called and the image keeps the hierarchy's default
     * scale type.
     */
    constructor(context: Context) : super(context) {
        binding = FileViewBinding.inflate(LayoutInflater.from(context), this, true)
        // Rounds the image to a 4dp corner radius with BITMAP_ONLY rounding and a 10 ms fade, so
        // bitmaps set later by showThumbnail or bindImage all get the same corners.
        binding.fileViewPhotoImageDV.setHierarchy(
            GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(10)
                .setRoundingParams(
                    RoundingParams.fromCornersRadius(Screen.dp(4F).toFloat()).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
                )
                .build()
        )
        // Both progress widgets use a 0..100 range, which matches the percentage computed in the
        // download and upload callbacks.
        binding.progressBar.max = 100
        binding.progressBar.progress = 0
        binding.fileViewPhotoProgressCV.maxValue = 100
        binding.fileViewPhotoProgressCV.value = 0
        binding.fileViewPhotoProgressCV.useRotation = true
    }

    /**
     * XML inflation constructor. It repeats the same hierarchy and progress setup, then reads the
     * styled attributes through init.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = FileViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.fileViewPhotoImageDV.setHierarchy(
            GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(10)
                .setRoundingParams(
                    RoundingParams.fromCornersRadius(Screen.dp(4F).toFloat()).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
                )
                .build()
        )
        binding.progressBar.max = 100
        binding.progressBar.progress = 0
        binding.fileViewPhotoProgressCV.maxValue = 100
        binding.fileViewPhotoProgressCV.value = 0
        binding.fileViewPhotoProgressCV.useRotation = true
        // Must run after the hierarchy is set above, because init changes the scale type on the
        // hierarchy it reads from the drawee view.
        init(attrs)
    }

    /**
     * Styled constructor. Its setup is identical to the two-argument one; defStyle is passed only
     * to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        binding = FileViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.fileViewPhotoImageDV.setHierarchy(
            GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(10)
                .setRoundingParams(
                    RoundingParams.fromCornersRadius(Screen.dp(4F).toFloat()).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
                )
                .build()
        )
        binding.progressBar.max = 100
        binding.progressBar.progress = 0
        binding.fileViewPhotoProgressCV.maxValue = 100
        binding.fileViewPhotoProgressCV.value = 0
        binding.fileViewPhotoProgressCV.useRotation = true
        init(attrs)
    }

    /**
     * Exposes the status icon of the file layout so callers can style it. Note that setFile
     * changes its visibility and image as download or upload state changes.
     */
    fun getSign(): AppCompatImageView {
        return binding.sign
    }

    /**
     * Exposes the file-name label that setFile fills from the source file name.
     */
    fun getName(): TextView {
        return binding.name
    }

    /**
     * Exposes the label that setFile fills with the message date and the file size.
     */
    fun getSizeAndDate(): TextView {
        return binding.sizeAndDate
    }

    /**
     * Reads the actualImageScaleType attribute and applies the matching scale type to both the
     * ImageView and the Fresco hierarchy. The TypedArray is recycled once the mapping is done, so
     * it must not be read after this method.
     */
    fun init(attrs: AttributeSet) {
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FileView)
        val hierarchy: GenericDraweeHierarchy = binding.fileViewPhotoImageDV.hierarchy
        // Applies the scale type both to the view and to the drawee hierarchy
        when (ta.getInt(R.styleable.FileView_actualImageScaleType, 2)) {
            -1 -> {
                // -1 clears the scale type on both the view and the hierarchy, since the when
                // expression yields null here.
                binding.fileViewPhotoImageDV.scaleType = null
                null
            }
            0 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.FIT_XY
                ScalingUtils.ScaleType.FIT_XY
            }
            1 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.FIT_START
                ScalingUtils.ScaleType.FIT_START
            }
            2 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.FIT_CENTER
                ScalingUtils.ScaleType.FIT_CENTER
            }
            3 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.FIT_END
                ScalingUtils.ScaleType.FIT_END
            }
            4 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.CENTER
                ScalingUtils.ScaleType.CENTER
            }
            5 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.CENTER_INSIDE
                ScalingUtils.ScaleType.CENTER_INSIDE
            }
            6 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.CENTER_CROP
                ScalingUtils.ScaleType.CENTER_CROP
            }
            7 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.CENTER_CROP
                ScalingUtils.ScaleType.FOCUS_CROP
            }
            // 8 pairs the view's FIT_START with the hierarchy's FIT_BOTTOM_START, the closest
            // view-side match.
            8 -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.FIT_START
                ScalingUtils.ScaleType.FIT_BOTTOM_START
            }
            else -> {
                binding.fileViewPhotoImageDV.scaleType = ImageView.ScaleType.FIT_CENTER
                ScalingUtils.ScaleType.FIT_CENTER
            }
        }.also { hierarchy.actualImageScaleType = it }
        ta.recycle()
    }

    /**
     * Entry point that decides between the photo and the file layout from the message content. It
     * unbinds first, so the setPhoto or setFile call below always sees currentId as 0 and performs
     * a full bind.
     */
    fun setDocument(
        peer: Peer,
        fileId: Long?,
        deletable: Boolean,
        pickMode: Boolean = false
    ) {
        // A null id always passes this check. An id equal to the one already bound skips all work
        // and keeps the existing subscription and layout.
        if (fileId == null || fileId != currentId) {
            // unBind also hides the view. If the message is missing or its content matches neither
            // branch below, the view stays GONE.
            unBind()
            val message =
                if (fileId == null || fileId == 0L) {
                    currentId = 0L
                    return
                } else {
                    // Synchronous lookup of the message by id in this peer's conversation engine.
                    // It may return null, and the safe call below then makes doc null.
                    ActorSDKMessenger.messenger().moduleContext.messagesModule
                        .getConversationEngine(peer).getValue(fileId)
                }
            val doc = message?.let {
                it.content
            }
            // Media content uses the photo layout, other documents the file layout
            if ((doc is PhotoContent) || (doc is VideoContent)) {
                setPhoto(peer, fileId, deletable, pickMode)
            } else if (doc is DocumentContent) {
                setFile(peer, fileId, deletable, pickMode)
            }
        }
    }

    /**
     * Binds the photo or video preview for a message. It looks up the message, shows the photo
     * root, and subscribes to either the download state of a remote file or the upload state of a
     * local one. Each state callback rewrites the center action icon, the circular progress and
     * the click handler.
     */
    fun setPhoto(
        peer: Peer,
        fileId: Long?,
        deletable: Boolean,
        pickMode: Boolean = false
    ) {
        // Copies the binding into a local value so the callback objects below capture it directly.
        val binding = this.binding
        if (fileId == null || fileId != currentId) {
            unBind()
            if (fileId == null || fileId == 0L) {
                currentId = 0L
                return
            } else {
                // currentId is set before the lookup and reset to 0 on every failure path below,
                // so a failed bind never blocks a later retry with the same id.
                currentId = fileId
                val message = ActorSDKMessenger.messenger().moduleContext.messagesModule
                    .getConversationEngine(peer).getValue(fileId)
                val doc = if (message == null) {
                    currentId = 0L
                    return
                } else {
                    message.content
                }
                val docs = doc as? DocumentContent
                if (docs != null) {
                    visibility = VISIBLE
                    binding.fileViewPhotoRootCL.visibility = VISIBLE
                    binding.fileViewFileRootCL.visibility = GONE
                    // Clears the previous image, since the view may be recycled from another
                    // message before a thumbnail or file arrives.
                    binding.fileViewPhotoImageDV.setImageURI(null as String?)
                    if (docs is VideoContent) {
                        binding.fileViewPhotoVideoDurationRootCV.visibility = VISIBLE
                        // Video duration is formatted by the messenger formatter and then passed
                        // through formatNumber before display.
                        binding.fileViewPhotoVideoDurationTV.text =
                            LayoutUtil.formatNumber(
                                ActorSDKMessenger.messenger().formatter.formatDuration(docs.duration)
                            )
                    } else if (docs is PhotoContent) {
                        binding.fileViewPhotoVideoDurationRootCV.visibility = GONE
                    }
                    val source = docs.source
                    if (source is FileRemoteSource) {
                        // Subscribes to the remote file without auto-download (false), so the
                        // first state is usually not-downloaded until the user taps the center
                        // action.
                        fileVM = ActorSDKMessenger.messenger().bindFile(source.fileReference, false, object: FileVMCallback {
                            override fun onNotDownloaded() {
                                // Callbacks may arrive off the main thread, so every UI change is
                                // posted to Dispatchers.Main.
                                GlobalScope.launch(Dispatchers.Main) {
                                    binding.fileViewPhotoCenterActionFL.visibility = VISIBLE
                                    binding.fileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_download)
                                    binding.fileViewPhotoProgressCV.visibility = View.INVISIBLE
                                    // Shows the blurred fast thumbnail as a placeholder while the
                                    // full file is absent.
                                    showThumbnail(docs.fastThumb)
                                    binding.fileViewPhotoCenterActionFL.setOnClickListener {
                                        // Downloading starts only with storage read/write
                                        // permission. Otherwise a long toast explains why nothing
                                        // happened.
                                        if (PermissionDisclosureActivity.hasReadWritePermission(
                                                context,
                                                false
                                            )
                                        ) {
                                            ActorSDKMessenger.messenger()
                                                .startDownloading(source.fileReference)
                                        } else {
                                            Toast.makeText(
                                                context,
                                                R.string.no_storage_permission,
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }
                                }
                            }
                            override fun onDownloading(progress: Float) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    binding.fileViewPhotoCenterActionFL.visibility = VISIBLE
                                    binding.fileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_cross)
                                    binding.fileViewPhotoProgressCV.visibility = VISIBLE
                                    // Converts the 0..1 fraction to the widget's 0..100 scale with
                                    // two offsets. For example, 0.25 gives 25 + 1 = 26.0,
                                    // truncated to 26, plus 1 gives 27.
                                    binding.fileViewPhotoProgressCV.value =
                                        (progress * 100 + 1).toInt() + 1
                                    showThumbnail(docs.fastThumb)
                                    // While downloading, tapping the center action cancels by file
                                    // id instead of starting a download.
                                    binding.fileViewPhotoCenterActionFL.setOnClickListener {
                                        ActorSDKMessenger.messenger().cancelDownloading(
                                            source.fileReference.fileId
                                        )
                                    }
                                }
                            }
                            override fun onDownloaded(reference: FileSystemReference) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    binding.fileViewPhotoCenterActionFL.visibility = GONE
                                    // Loads the downloaded file from its local path through
                                    // bindImage, replacing the blurred placeholder.
                                    bindImage(reference.descriptor)
                                    if (!pickMode) {
                                        // The click goes on the whole view and opens the media
                                        // viewer for this message with the deletable flag passed
                                        // through. In pick mode the view is made non-clickable so
                                        // the host can handle selection.
                                        setOnClickListener {
                                            Intents.openMedia(
                                                context,
                                                peer,
                                                message,
                                                false,
                                                true,
                                                deletable
                                            )
                                        }
                                    } else {
                                        isClickable = false
                                    }
                                }
                            }
                        })
                    } else if (source is FileLocalSource) {
                        // Local source means the file is still being sent, so progress comes from
                        // the upload tracked under this message id.
                        uploadFileVM =
                            ActorSDKMessenger.messenger()
                                .bindUpload(fileId, object : UploadFileVMCallback {
                                    override fun onNotUploaded() {
                                        GlobalScope.launch(Dispatchers.Main) {
                                            binding.fileViewPhotoCenterActionFL.visibility = VISIBLE
                                            binding.fileViewPhotoCenterActionIV.setImageResource(R.drawable.conv_media_upload)
                                            binding.fileViewPhotoProgressCV.visibility = View.INVISIBLE
                                            // The image is shown straight from the local file
                                            // descriptor, because no remote copy exists yet.
                                            bindImage(source.fileDescriptor)
                                            if (!pickMode) {
                                                // An empty listener keeps the view clickable but
                                                // makes taps do nothing while the upload has not
                                                // started.
                                                setOnClickListener { }
                                            }
                                        }
                                    }

                                    override fun onUploading(progress: Float) {
                                        GlobalScope.launch(Dispatchers.Main) {
                                            binding.fileViewPhotoCenterActionFL.visibility = VISIBLE
                                            binding.fileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_cross)
                                            binding.fileViewPhotoProgressCV.visibility = VISIBLE
                                            // Uses the same percentage formula as the download
                                            // progress above.
                                            binding.fileViewPhotoProgressCV.value =
                                                (progress * 100 + 1).toInt() + 1
                                            // Rebinding the local image on every progress tick
                                            // repeats the same URI on the drawee view.
                                            bindImage(source.fileDescriptor)
                                            // Cancelling an upload asks for confirmation first and
                                            // then stops it by peer and the message's rid, not by
                                            // file id.
                                            setOnClickListener {
                                                MaterialAlertDialogBuilder(context)
                                                    .setTitle(context.getString(R.string.alert_cancel_upload))
                                                    .setPositiveButton(R.string.dialog_ok) { _, _ ->
                                                        ActorSDKMessenger.messenger()
                                                            .stopUpload(peer, message.rid)
                                                    }
                                                    .setNegativeButton(R.string.dialog_cancel, null)
                                                    .showSafe()
                                            }
                                        }
                                    }

                                    override fun onUploaded() {
                                        // Rebind so the uploaded file is shown from its remote source
                                        GlobalScope.launch(Dispatchers.Main) {
                                            // Clearing currentId first is what lets the recursive
                                            // setPhoto pass its id check. Without it, fileId would
                                            // equal currentId and the call would do nothing.
                                            currentId = 0L
                                            isClickable = false
                                            setPhoto(peer, fileId, deletable, pickMode)
                                        }
                                    }
                                })
                    }
                } else {
                    currentId = 0L
                }
            }
        }
    }

    /**
     * Binds the file row for a document message: name, date and size, a type icon or preview
     * thumbnail, and a status sign with a linear progress bar that tracks download or upload
     * state. Its flow mirrors setPhoto but drives the file layout widgets instead of the photo
     * ones.
     */
    fun setFile(
        peer: Peer,
        fileId: Long?,
        deletable: Boolean,
        pickMode: Boolean = false
    ) {
        val binding = this.binding
        if (fileId == null || fileId != currentId) {
            unBind()
            if (fileId == null || fileId == 0L) {
                currentId = 0L
                return
            } else {
                // As in setPhoto, the id is recorded before the lookup and reset on failure, so a
                // later call with the same id can retry.
                currentId = fileId
                val message = ActorSDKMessenger.messenger().moduleContext.messagesModule
                    .getConversationEngine(peer).getValue(fileId)
                val doc = if (message == null) {
                    currentId = 0L
                    return
                } else {
                    message.content
                }
                val docs = doc as? DocumentContent
                if (docs != null) {
                    visibility = VISIBLE
                    binding.fileViewPhotoRootCL.visibility = GONE
                    binding.fileViewFileRootCL.visibility = VISIBLE

                    // Builds text such as "<date> (<size>)" from the message date and the source
                    // size, then passes the whole string through formatNumber.
                    binding.sizeAndDate.text =
                        LayoutUtil.formatNumber(
                            ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(message.date)
                                    + " (${
                                ActorSDKMessenger.messenger().formatter.formatFileSize(docs.source.size)
                            })"
                        )
                    binding.name.text = docs.source.fileName

                    // The file type comes from the extension and decides in setFileThumb whether a
                    // bitmap preview or a type icon is shown.
                    val fileType = FileTypes.getType(docs.ext)

                    // Decode the blurred fast thumb off the main thread, then show it
                    GlobalScope.launch {
                        var img: Bitmap? = null
                        if (docs.fastThumb != null) {
                            try {
                                // Any decode or blur failure is swallowed and img stays null, so
                                // setFileThumb falls back to the type icon.
                                img = ImageLoading.loadBitmap(docs.fastThumb.image)
                                img = FastThumbLoader.blur(img, 7f)
                            } catch (e: Exception) {
                            }
                        }

                        GlobalScope.launch(Dispatchers.Main) {
                            // Drops the result if the view was rebound to another message while
                            // decoding, so a late thumbnail never overwrites a newer binding.
                            if (currentId == fileId) {
                                setFileThumb(img, fileType)
                            }
                        }
                    }
                    val source = docs.source
                    if (source is FileRemoteSource) {
                        // Unlike photos, documents auto-download when the messenger's document
                        // auto-download setting is on.
                        fileVM = ActorSDKMessenger.messenger().bindFile(source.fileReference, ActorSDKMessenger.messenger().isDocAutoDownloadEnabled, object : FileVMCallback {
                            override fun onNotDownloaded() {
                                GlobalScope.launch(Dispatchers.Main) {
                                    binding.sign.visibility = VISIBLE
                                    binding.sign.setImageResource(R.drawable.ic_download)
                                    binding.progressBar.visibility = View.INVISIBLE
                                    // In pick mode no click handler is installed for any download
                                    // state, so taps are left to the host.
                                    if (!pickMode) {
                                        setOnClickListener {
                                            if (PermissionDisclosureActivity.hasReadWritePermission(
                                                    context,
                                                    false
                                                )
                                            ) {
                                                ActorSDKMessenger.messenger()
                                                    .startDownloading(source.fileReference)
                                            } else {
                                                Toast.makeText(
                                                    context,
                                                    R.string.no_storage_permission,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onDownloading(progress: Float) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    binding.sign.visibility = VISIBLE
                                    binding.sign.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            context,
                                            R.drawable.ic_pause_music
                                        )
                                    )
                                    binding.progressBar.visibility = VISIBLE
                                    // Same 0..1 to percentage conversion as in setPhoto, applied
                                    // to the linear progress bar.
                                    binding.progressBar.progress = (progress * 100 + 1).toInt() + 1
                                    if (!pickMode) {
                                        // During a download the whole row cancels it by file id
                                        // when tapped.
                                        setOnClickListener {
                                            ActorSDKMessenger.messenger().cancelDownloading(
                                                source.fileReference.fileId
                                            )
                                        }
                                    }
                                }
                            }

                            override fun onDownloaded(reference: FileSystemReference) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    binding.sign.visibility = INVISIBLE
                                    binding.progressBar.visibility = INVISIBLE
                                    var bitmap: Bitmap? = null
                                    // Decodes a preview from the downloaded file only when a
                                    // non-blank path exists. The decode runs on the IO dispatcher
                                    // and is awaited before continuing on the main thread.
                                    if (reference.descriptor != null && !reference.descriptor!!.isBlank()) {
                                        try {
                                            bitmap = withContext(Dispatchers.IO) {
                                                ImageLoading.loadBitmapOptimized(reference.descriptor)
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }

                                    // Replaces the blurred fast thumbnail with the decoded file,
                                    // or with the type icon when decoding failed or gave null.
                                    setFileThumb(bitmap, fileType)

                                    if (!pickMode) {
                                        setOnClickListener {
                                            // Opens the document through an intent built from its
                                            // name and local path. Any exception from starting the
                                            // activity is swallowed, so the tap does nothing.
                                            try {
                                                context.startActivity(
                                                    Intents.openDoc(
                                                        context,
                                                        docs.name,
                                                        reference.descriptor
                                                    )
                                                )
                                            } catch (e: Exception) {

                                            }
                                        }
                                    }
                                }
                            }
                        })
                    } else if (source is FileLocalSource) {
                        // A local source means an upload tracked under this message id. Its
                        // callbacks update the status sign and progress bar instead of the photo
                        // overlay.
                        uploadFileVM =
                            ActorSDKMessenger.messenger()
                                .bindUpload(fileId, object : UploadFileVMCallback {
                                    override fun onNotUploaded() {
                                        GlobalScope.launch(Dispatchers.Main) {
                                            binding.sign.visibility = VISIBLE
                                            binding.sign.setImageResource(R.drawable.conv_media_upload)
                                            binding.progressBar.visibility = View.INVISIBLE
                                            // The empty listener is installed even in pick mode,
                                            // so the row consumes taps before the upload starts.
                                            setOnClickListener { }
                                        }
                                    }

                                    override fun onUploading(progress: Float) {
                                        GlobalScope.launch(Dispatchers.Main) {
                                            binding.sign.visibility = VISIBLE
                                            binding.sign.setImageDrawable(
                                                AppCompatResources.getDrawable(
                                                    context,
                                                    R.drawable.ic_pause_music
                                                )
                                            )
                                            binding.progressBar.visibility = VISIBLE
                                            // Upload progress uses the same offset formula as
                                            // download progress.
                                            binding.progressBar.progress = (progress * 100 + 1).toInt() + 1
                                            // As in setPhoto, cancelling asks for confirmation and
                                            // then stops the upload by peer and message rid.
                                            setOnClickListener {
                                                MaterialAlertDialogBuilder(context)
                                                    .setTitle(context.getString(R.string.alert_cancel_upload))
                                                    .setPositiveButton(R.string.dialog_ok) { _, _ ->
                                                        ActorSDKMessenger.messenger()
                                                            .stopUpload(peer, message.rid)
                                                    }
                                                    .setNegativeButton(R.string.dialog_cancel, null)
                                                    .showSafe()
                                            }
                                        }
                                    }

                                    override fun onUploaded() {
                                        // Rebind so the uploaded file is shown from its remote source
                                        GlobalScope.launch(Dispatchers.Main) {
                                            // Resetting currentId lets the recursive setFile pass
                                            // its same-id guard and rebind the message, now with
                                            // its new source.
                                            currentId = 0L
                                            isClickable = false
                                            setFile(peer, fileId, deletable, pickMode)
                                        }
                                    }
                                })
                    }
                } else {
                    currentId = 0L
                }
            }
        }
    }

    /**
     * Decodes the fast thumbnail synchronously on the calling thread, which is main when called
     * from the photo callbacks, and shows it blurred with radius 7. A null thumb or a decode
     * failure leaves the current image unchanged.
     */
    internal fun showThumbnail(fastThumb: FastThumb?) {
        if (fastThumb != null) {
            var bmp: Bitmap
            try {
                bmp = ImageLoading.loadBitmap(fastThumb.image)
            } catch (e: Exception) {
                return
            }
            binding.fileViewPhotoImageDV.setImageBitmap(
                FastThumbLoader.blur(
                    bmp,
                    7f
                )
            )
        }
    }

    /**
     * Turns a local file path into a file Uri and hands it to the drawee view, which loads it
     * asynchronously with no caller context.
     */
    internal fun bindImage(descriptor: String) {
        val uri = Uri.fromFile(File(descriptor))
        binding.fileViewPhotoImageDV.setImageURI(uri, null)
    }

    /**
     * Sets the file-row thumbnail. A 72dp center-cropped bitmap preview gets rounded corners;
     * otherwise a 48dp unrounded icon is chosen by LayoutUtil.formatFileThumb from the file type.
     */
    internal fun setFileThumb(bitmap: Bitmap?, fileType: Int) {
        val binding = this.binding
        // Only type -2 shows the bitmap preview; everything else gets its type icon
        if (fileType == -2) {
            if (bitmap != null) {
                // The card is rounded by 4dp only for real previews. The icon branches reset the
                // radius to 0 because the view is reused.
                binding.fileImageCV.radius = Screen.dp(4f).toFloat()
                binding.fileImage.setImageBitmap(bitmap)
                binding.fileImage.scaleType = ImageView.ScaleType.CENTER_CROP
                // The existing layout params are changed in place, so requestLayout is needed for
                // the new size to take effect.
                binding.fileImage.layoutParams.width = Screen.dp(72f)
                binding.fileImage.layoutParams.height = Screen.dp(72f)
                binding.fileImage.requestLayout()
            } else {
                binding.fileImageCV.radius = Screen.dp(0f).toFloat()
                binding.fileImage.setImageResource(
                    LayoutUtil.formatFileThumb(
                        fileType
                    )
                )
                binding.fileImage.layoutParams.width = Screen.dp(48f)
                binding.fileImage.layoutParams.height = Screen.dp(48f)
                binding.fileImage.requestLayout()
            }
        } else {
            binding.fileImageCV.radius = Screen.dp(0f).toFloat()
            binding.fileImage.setImageResource(
                LayoutUtil.formatFileThumb(
                    fileType
                )
            )
            binding.fileImage.layoutParams.width = Screen.dp(48f)
            binding.fileImage.layoutParams.height = Screen.dp(48f)
            binding.fileImage.requestLayout()
        }
    }

    /**
     * Detaches both view models so their callbacks stop targeting this view, clears the
     * references, resets currentId to 0 and hides the view. Every setter calls it before binding,
     * so at most one subscription is active.
     */
    private fun unBind() {
        fileVM?.detach()
        fileVM = null
        uploadFileVM?.detach()
        uploadFileVM = null
        currentId = 0L
        visibility = GONE
    }
}
