/*
 * Shows one form attachment in one of two layouts: a file row with icon, name, size and date, or a
 * media tile for a photo or video with a centre action button and progress ring. Each public
 * setter takes either a remote DocumentContent or a local path. Remote setters bind the file
 * through the messenger and redraw the view from each FileVMCallback state: not downloaded,
 * downloading, or downloaded. Thumb decoding runs in GlobalScope coroutines, and the UI is updated
 * on Dispatchers.Main. A result is applied only if shownState still equals the value captured when
 * the work started. Every setter first calls unBind through bindFile or bindMedia, so only the
 * newest binding stays attached.
 */
package im.actor.core.modules.form.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FormFileViewBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen.dp
import im.actor.sdk.util.centerCrop
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import im.actor.sdk.util.images.common.ImageLoadException
import im.actor.sdk.util.images.ops.ImageLoading

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FormFileView : ConstraintLayout {

    /**
     * Handle from the latest messenger bindFile call, or null for a local path or after unBind; it
     * is held only so unBind can detach it before the view is bound again.
     */
    private var fileVM: FileVM? = null

    // Counts the download states shown, so that a thumb decoded late doesn't bring back an older one.
    private var shownState = 0

    /**
     * Inflated once in each constructor and attached to this layout. It is public, so callers can
     * reach the child views directly.
     */
    val binding: FormFileViewBinding

    /**
     * The three constructors do the same setup: both progress widgets run from 0 to 100, so the
     * download progress is written as a percentage.
     */
    constructor(context: Context) : super(context) {
        binding = FormFileViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.formFileViewProgressBarPB.max = 100
        binding.formFileViewProgressBarPB.progress = 0
        binding.formFileViewPhotoProgressCV.maxValue = 100
        binding.formFileViewPhotoProgressCV.value = 0
        binding.formFileViewPhotoProgressCV.isUseRotation = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = FormFileViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.formFileViewProgressBarPB.max = 100
        binding.formFileViewProgressBarPB.progress = 0
        binding.formFileViewPhotoProgressCV.maxValue = 100
        binding.formFileViewPhotoProgressCV.value = 0
        binding.formFileViewPhotoProgressCV.isUseRotation = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        binding = FormFileViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.formFileViewProgressBarPB.max = 100
        binding.formFileViewProgressBarPB.progress = 0
        binding.formFileViewPhotoProgressCV.maxValue = 100
        binding.formFileViewPhotoProgressCV.value = 0
        binding.formFileViewPhotoProgressCV.isUseRotation = true
    }

    /**
     * Binds a remote document as a file row. Precondition: documentContent.source must be a
     * FileRemoteSource, or the cast further down throws ClassCastException.
     */
    fun setFile(documentContent: DocumentContent, date: Long) {
        val fileName = documentContent.source.fileName
        bindFile(
            fileName,
            documentContent.source.size,
            date
        )
        // The type is worked out from the extension before any callback, so the fast thumb and the
        // downloaded bitmap both go through setThumb with the same type.
        val type = FileTypes.getType(documentContent.ext)
        // Captured after bindFile has already incremented shownState. In this mode only
        // onDownloaded increments it again, so a thumb that finishes after the download is
        // dropped, while one that finishes during the progress states is still applied.
        val state = shownState
        GlobalScope.launch {
            val drawable = loadBitmap(documentContent.fastThumb)
            GlobalScope.launch(Dispatchers.Main) { if (state == shownState) setThumb(type, drawable) }
        }

        // Binding with false as the second argument does not start a transfer by itself; downloads
        // start only from the click listeners below.
        val source = documentContent.source as FileRemoteSource
        fileVM = ActorSDKMessenger.messenger().bindFile(
            source.fileReference, false,
            object : FileVMCallback {

                override fun onNotDownloaded() {
                    GlobalScope.launch(Dispatchers.Main) {
                        visible(binding.formFileViewSignIV)
                        binding.formFileViewSignIV.setImageResource(R.drawable.ic_download)
                        invisible(binding.formFileViewProgressBarPB)
                        // Each state replaces the whole view's click listener, so a tap always
                        // does what the latest state asks: start, cancel, or open.
                        setOnClickListener {

                            // Without read/write permission the download is not started and only a
                            // long toast is shown.
                            if (PermissionDisclosureActivity.hasReadWritePermission(this@FormFileView.context)) {

                                ActorSDKMessenger.messenger()
                                    .startDownloading(
                                        source.fileReference
                                    )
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
                        visible(binding.formFileViewSignIV)
                        binding.formFileViewSignIV.setImageResource(R.drawable.ic_pause_music)
                        visible(binding.formFileViewProgressBarPB)
                        // For example, progress 0.5 gives (50 + 1).toInt() + 1 = 52, and progress
                        // 0 gives 2.
                        binding.formFileViewProgressBarPB.progress = (progress * 100 + 1).toInt() + 1
                        setOnClickListener {
                            ActorSDKMessenger.messenger()
                                .cancelDownloading(
                                    source.fileReference.fileId
                                )
                        }
                    }
                }

                // shownState is incremented on the callback's thread before the switch to Main, so
                // any thumb still decoding when this runs finds a changed counter and is
                // discarded.
                override fun onDownloaded(reference: FileSystemReference) {
                    shownState++
                    GlobalScope.launch(Dispatchers.Main) {
                        invisible(binding.formFileViewSignIV)
                        invisible(binding.formFileViewProgressBarPB)

                        var bitmap: Bitmap? = null
                        // A null descriptor becomes an empty string, so both null and blank
                        // descriptors skip decoding. A decode exception is swallowed, leaving
                        // bitmap null.
                        if (!(reference.descriptor ?: "").isNullOrBlank()) {
                            try {
                                bitmap = withContext(Dispatchers.IO) {
                                    ImageLoading.loadBitmapOptimized(reference.descriptor)
                                }
                            } catch (e: Exception) {
                            }

                        }
                        // With a null bitmap, setThumb falls back to the type icon.
                        setThumb(type, bitmap = bitmap)
                        setOnClickListener {
                            openDoc(documentContent.name, reference.descriptor)
                        }
                    }
                }
            }
        )
    }

    /**
     * Binds a local file as a file row with no download state. A date of 0 is replaced by the
     * file's last-modified time. The size is file.length() cut to Int.
     */
    fun setFile(path: String, date: Long) {
        val file = File(path)
        val fileName = file.name
        bindFile(
            fileName,
            file.length().toInt(),
            if (date == 0L) file.lastModified() else date
        )

        // Takes the text after the last dot: "report.pdf" gives "pdf", ".bashrc" gives "bashrc",
        // and a name with no dot, such as "README", gives "".
        val ext = if (file.name.lastIndexOf('.')
                .let { it >= 0 }
        ) file.name.substring(file.name.lastIndexOf('.') + 1)
        else ""

        // setThumb uses the uri only when the type is -2; for any other type it shows the type's
        // icon.
        setThumb(FileTypes.getType(ext), uri = Uri.fromFile(file))

        invisible(binding.formFileViewSignIV)
        invisible(binding.formFileViewProgressBarPB)
        setOnClickListener {
            openDoc(file.name, Uri.fromFile(file).path)
        }
    }

    /**
     * Shared setup for both file-row setters: it detaches any earlier binding, invalidates pending
     * thumbs, and switches from the media tile to the file row.
     */
    private fun bindFile(fileName: String, size: Int, date: Long) {
        unBind()
        // Incrementing here makes any thumb coroutine left over from an earlier setFile fail its
        // shownState check.
        shownState++
        gone(binding.formFileViewPhotoRootCL)
        visible(binding.formFileViewFileRootCL)

        // The size is always shown. With date 0 the text is the size alone; otherwise it is
        // "<formatted date> (<size>)". Either string is passed through LayoutUtil.formatNumber.
        val descriptor = ActorSDKMessenger.messenger().formatter.formatFileSize(size)
        binding.formFileViewSizeAndDateTV.setText(
            LayoutUtil.formatNumber(if (date == 0L) descriptor  else "${ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(date)} ($descriptor)")
        )
        binding.formFileViewNameTV.setText(fileName)
    }

    /**
     * Binds a remote image as a media tile with no duration badge. Like setFile, it requires a
     * FileRemoteSource source.
     */
    fun setPhoto(documentContent: DocumentContent) {
        bindMedia()
        gone(binding.formFileViewPhotoVideoDurationRootCV)
        val source = documentContent.source as FileRemoteSource
        this.fileVM = ActorSDKMessenger.messenger()
            .bindFile(source.fileReference, false, object : FileVMCallback {

                override fun onNotDownloaded() {
                    // Each progress state takes a new counter value and then decodes the fast
                    // thumb off the main thread. When several progress callbacks come in quickly,
                    // only the coroutine holding the newest value draws, so an older percentage
                    // cannot overwrite a newer one.
                    val state = ++shownState
                    GlobalScope.launch {
                        val drawable: Drawable? = loadBitmap(documentContent.fastThumb)
                        withContext(Dispatchers.Main) {
                            if (state == shownState) showPhotoNotDownloaded(drawable, source)
                        }
                    }
                }

                override fun onDownloading(progress: Float) {
                    val state = ++shownState
                    GlobalScope.launch {
                        val drawable: Drawable? = loadBitmap(documentContent.fastThumb)
                        withContext(Dispatchers.Main) {
                            if (state == shownState) showPhotoDownloading(drawable, progress, source)
                        }
                    }
                }

                // The increment drops any pending not-downloaded or downloading redraw. The full
                // image then replaces the blurred thumb, and the centre button is hidden.
                override fun onDownloaded(reference: FileSystemReference) {
                    shownState++
                    GlobalScope.launch(Dispatchers.Main) {
                        gone(binding.formFileViewPhotoCenterActionFL)
                        bindImage(reference.descriptor)
                        setOnClickListener {
                            openDoc(documentContent.name, reference.descriptor)
                        }

                    }
                }

            })
    }

    /**
     * Keeps the current image when there is no fast thumb. The listener is on the centre button
     * only, not on the whole view, and checks permission with false as the second argument, unlike
     * the file-row path.
     */
    private fun showPhotoNotDownloaded(drawable: Drawable?, source: FileRemoteSource) {
        if (drawable != null)
            binding.formFileViewPhotoImageDV.setImageDrawable(drawable)
        binding.formFileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_download)
        gone(binding.formFileViewPhotoProgressCV)
        visible(binding.formFileViewPhotoCenterActionFL)
        binding.formFileViewPhotoCenterActionFL.setOnClickListener {
            if (PermissionDisclosureActivity.hasReadWritePermission(binding.formFileViewPhotoCenterActionFL.context, false)) {
                ActorSDKMessenger.messenger().startDownloading(source.fileReference)
            } else {
                Toast.makeText(
                    binding.formFileViewPhotoCenterActionFL.context,
                    R.string.no_storage_permission,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Same layout as the not-downloaded state, but with a cross icon, a visible ring, and a centre
     * button that cancels by file id.
     */
    private fun showPhotoDownloading(drawable: Drawable?, progress: Float, source: FileRemoteSource) {
        if (drawable != null)
            binding.formFileViewPhotoImageDV.setImageDrawable(drawable)
        binding.formFileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_cross)
        visible(binding.formFileViewPhotoProgressCV)
        // Uses the same formula as the file row: 0.25 gives (25 + 1).toInt() + 1 = 27.
        binding.formFileViewPhotoProgressCV.value = (progress * 100 + 1).toInt() + 1
        visible(binding.formFileViewPhotoCenterActionFL)
        binding.formFileViewPhotoCenterActionFL.setOnClickListener {
            ActorSDKMessenger.messenger()
                .cancelDownloading(
                    source.fileReference.fileId
                )
        }
    }

    /**
     * Shows a local image with no download state. The whole view opens it, and the centre button
     * stays hidden.
     */
    fun setPhoto(path: String) {
        bindMedia()
        gone(binding.formFileViewPhotoVideoDurationRootCV)
        gone(binding.formFileViewPhotoCenterActionFL)
        val file = File(path)
        // The path itself serves as the descriptor; bindImage turns it into a file Uri.
        bindImage(path)
        setOnClickListener {
            openDoc(file.name, Uri.fromFile(file).path)
        }
    }

    /**
     * Detaches any earlier binding and switches to the media tile. Unlike bindFile, it does not
     * increment shownState.
     */
    private fun bindMedia() {
        unBind()
        visible(binding.formFileViewPhotoRootCL)
        gone(binding.formFileViewFileRootCL)
    }

    /**
     * Binds a remote video. The duration badge is set up first by bindVideo; the download states
     * then drive the centre button and ring. Like setFile, it requires a FileRemoteSource source.
     */
    fun setVideo(documentContent: DocumentContent, duration: Int) {
        bindVideo(duration)

        val source = documentContent.source as FileRemoteSource
        fileVM = ActorSDKMessenger.messenger()
            .bindFile(source.fileReference, false, object : FileVMCallback {

                // Uses the same counter scheme as setPhoto, so only the newest not-downloaded or
                // downloading redraw is applied.
                override fun onNotDownloaded() {
                    val state = ++shownState
                    GlobalScope.launch {
                        val drawable: Drawable? = loadBitmap(documentContent.fastThumb)
                        withContext(Dispatchers.Main) {
                            if (state == shownState) showVideoNotDownloaded(
                                drawable,
                                source
                            )
                        }
                    }
                }

                override fun onDownloading(progress: Float) {
                    val state = ++shownState
                    GlobalScope.launch {
                        val drawable: Drawable? = loadBitmap(documentContent.fastThumb)
                        withContext(Dispatchers.Main) {
                            if (state == shownState) showVideoDownloading(
                                drawable,
                                progress,
                                source
                            )
                        }
                    }
                }

                // Once the video is downloaded, both the centre play button and the whole view
                // open the file, and the tile shows the image loaded from the descriptor.
                override fun onDownloaded(reference: FileSystemReference) {
                    shownState++
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.formFileViewPhotoCenterActionIV.setImageResource(
                            R.drawable.ic_play_music
                        )
                        binding.formFileViewPhotoCenterActionFL.setOnClickListener {
                            openDoc(documentContent.name, reference.descriptor)
                        }
                        gone(binding.formFileViewPhotoProgressCV)
                        bindImage(reference.descriptor)
                        setOnClickListener {
                            openDoc(documentContent.name, reference.descriptor)
                        }
                    }
                }
            })
    }

    /**
     * If there is no fast thumb, a fixed video placeholder is shown. The centre button stays as
     * bindVideo left it, that is, visible.
     */
    private fun showVideoNotDownloaded(drawable: Drawable?, source: FileRemoteSource) {
        if (drawable != null)
            binding.formFileViewPhotoImageDV.setImageDrawable(drawable)
        else
            binding.formFileViewPhotoImageDV.setImageResource(R.drawable.picker_video)
        binding.formFileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_download)
        gone(binding.formFileViewPhotoProgressCV)

        binding.formFileViewPhotoCenterActionFL.setOnClickListener {
            if (PermissionDisclosureActivity.hasReadWritePermission(context, false)) {
                ActorSDKMessenger.messenger().startDownloading(source.fileReference)
            } else {
                Toast.makeText(context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Differs from showPhotoDownloading only in the placeholder used when there is no thumb, and
     * in leaving the centre button's visibility to bindVideo.
     */
    private fun showVideoDownloading(drawable: Drawable?, progress: Float, source: FileRemoteSource) {
        if (drawable != null)
            binding.formFileViewPhotoImageDV.setImageDrawable(drawable)
        else
            binding.formFileViewPhotoImageDV.setImageResource(R.drawable.picker_video)
        binding.formFileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_cross)
        visible(binding.formFileViewPhotoProgressCV)
        binding.formFileViewPhotoProgressCV.value = (progress * 100 + 1).toInt() + 1
        binding.formFileViewPhotoCenterActionFL.setOnClickListener {
            ActorSDKMessenger.messenger()
                .cancelDownloading(
                    source.fileReference.fileId
                )
        }
    }

    /**
     * A local video has no download state: the play icon is set at once, the ring is hidden, and
     * the centre button and the whole view both open the file.
     */
    fun setVideo(path: String, duration: Int) {
        bindVideo(duration)
        val file = File(path)
        binding.formFileViewPhotoCenterActionIV.setImageResource(R.drawable.ic_play_music)
        binding.formFileViewPhotoCenterActionFL.setOnClickListener {
            openDoc(file.name, Uri.fromFile(file).path)
        }
        gone(binding.formFileViewPhotoProgressCV)

        bindImage(path)
        setOnClickListener {
            openDoc(file.name, Uri.fromFile(file).path)
        }
    }

    private fun bindVideo(duration: Int) {
        bindMedia()

        // A duration of 0 hides the badge and clears its text. Any other value is formatted by the
        // messenger's formatter and then passed through LayoutUtil.formatNumber.
        if (duration != 0)
            visible(binding.formFileViewPhotoVideoDurationRootCV)
        else
            gone(binding.formFileViewPhotoVideoDurationRootCV)

        binding.formFileViewPhotoVideoDurationTV.setText(
            if (duration != 0)
                LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatDuration(duration)) else ""
        )
        visible(binding.formFileViewPhotoCenterActionFL)
    }

    /**
     * The descriptor is read as a local file path and shown through a file Uri.
     */
    internal fun bindImage(descriptor: String) {
        val file = File(descriptor)
        val uri = Uri.fromFile(file)
        binding.formFileViewPhotoImageDV.setImageURI(uri)
    }

    /**
     * Any exception from building the intent or starting the activity, such as no app being able
     * to open the file, is swallowed, so the tap does nothing.
     */
    internal fun openDoc(name: String, descriptor: String?) {
        try {
            context.startActivity(Intents.openDoc(context, name, descriptor))
        } catch (e: Exception) {
        }

    }

    /**
     * Returns null when there is no fast thumb, when blur or centerCrop gives null, or when
     * decoding throws ImageLoadException. Other exceptions are not caught. Callers run it inside
     * GlobalScope.launch, off the main thread.
     */
    internal fun loadBitmap(fastThumb: FastThumb?): Drawable? {
        if (fastThumb == null) {
            return null
        }
        return try {
            // The blur radius is 4f. The result is center-cropped and wrapped in a
            // RoundedBitmapDrawable with a corner radius of dp(0f).
            val resBitmap = FastThumbLoader.blur(ImageLoading.loadBitmap(fastThumb.image), 4f)
            val res = resBitmap?.centerCrop() ?: return null
            val drawable = RoundedBitmapDrawableFactory.create(resources, res)
            drawable.cornerRadius = dp(0f).toFloat()
            drawable.setAntiAlias(true)
            drawable
        } catch (e: ImageLoadException) {
            null
        }
    }

    /**
     * Sets the file-row icon. Only type -2 with at least one image source shows that image, at
     * 72dp with no padding. Every other case shows LayoutUtil.formatFileThumb(type) at 48dp with
     * 4dp padding.
     */
    private fun setThumb(
        type: Int,
        drawable: Drawable? = null,
        uri: Uri? = null,
        bitmap: Bitmap? = null
    ) {
        if (type == -2) {
            if (drawable == null && uri == null && bitmap == null) {
                binding.formFileImageSDV.setImageResource(LayoutUtil.formatFileThumb(type))
                binding.formFileImageSDV.layoutParams.width = dp(48f)
                binding.formFileImageSDV.layoutParams.height = dp(48f)
                LayoutUtil.setPadding(binding.formFileImageSDV, dp(4f), dp(4f), dp(4f), dp(4f))
                binding.formFileImageSDV.requestLayout()
            } else {
                // If more than one source is given, the drawable is used first, then the uri, then
                // the bitmap.
                if (drawable != null) {
                    binding.formFileImageSDV.setImageDrawable(drawable)
                } else if (uri != null) {
                    binding.formFileImageSDV.setImageURI(uri)
                } else if (bitmap != null) {
                    binding.formFileImageSDV.setImageBitmap(bitmap)
                }
                binding.formFileImageSDV.layoutParams.width = dp(72f)
                binding.formFileImageSDV.layoutParams.height = dp(72f)
                binding.formFileImageSDV.setPadding(0, 0, 0, 0)
                binding.formFileImageSDV.requestLayout()
            }
        } else {
            binding.formFileImageSDV.setImageResource(LayoutUtil.formatFileThumb(type))
            binding.formFileImageSDV.layoutParams.width = dp(48f)
            binding.formFileImageSDV.layoutParams.height = dp(48f)
            LayoutUtil.setPadding(binding.formFileImageSDV, dp(4f), dp(4f), dp(4f), dp(4f))
            binding.formFileImageSDV.requestLayout()
        }
    }

    /**
     * Detaches the current FileVM, if there is one, and clears the field, so the next bindFile
     * call starts from no active binding.
     */
    private fun unBind() {
        if (fileVM != null) {
            this.fileVM?.detach()
        }
        this.fileVM = null
    }
}
