/*
 * Shows the photo or video of one message inside a ConstraintLayout. setPhoto looks the message up
 * by id in the peer's conversation engine. A remote file source is bound to a download view model,
 * and a local one to an upload view model. Their callbacks move to the main thread and update the
 * center action button, the progress gauge, a blurred fast thumbnail and the click handler.
 * currentId, fileVM, uploadFileVM and isFastThumbLoaded are shared state that unBind clears, and
 * setPhoto calls unBind before every new bind.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Message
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
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.MediaViewMaterialBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.images.ops.ImageLoading
import im.actor.sdk.util.visible
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MaterialMediaView : ConstraintLayout {

    /**
     * Inflated in each constructor with this view as parent and attached, so the layout's children
     * sit directly inside this ConstraintLayout.
     */
    private val binding: MediaViewMaterialBinding

    /**
     * Id of the message now bound, with 0 meaning nothing is bound; showUploadedMedia sets it to 0
     * so that setPhoto does not stop at its same-id check.
     */
    var currentId: Long = 0
    /**
     * Held so that unBind can detach it and stop download callbacks from writing into a view that
     * has been rebound.
     */
    private var fileVM: FileVM? = null
    /**
     * Held for the same reason as fileVM, for upload callbacks.
     */
    private var uploadFileVM: UploadFileVM? = null
    /**
     * Set once a thumbnail load has started for the current bind, so repeated onNotDownloaded or
     * onDownloading callbacks do not decode and blur again.
     */
    private var isFastThumbLoaded: Boolean = false

    constructor(context: Context) : super(context) {
        binding = MediaViewMaterialBinding.inflate(LayoutInflater.from(context), this, true)
        // The gauge runs from 0 to 100, which matches the callbacks that multiply a 0..1 progress
        // fraction by 100.
        binding.mediaViewProgressCV.maxValue = 100
        binding.mediaViewProgressCV.value = 0
        binding.mediaViewProgressCV.setUseRotation(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = MediaViewMaterialBinding.inflate(LayoutInflater.from(context), this, true)
        binding.mediaViewProgressCV.maxValue = 100
        binding.mediaViewProgressCV.value = 0
        binding.mediaViewProgressCV.setUseRotation(true)
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialMediaView)
        // The stored int is used as an index into ImageView.ScaleType in declaration order, with 2
        // used when the attribute is not set.
        var scaleType: Int = typedArray.getInt(R.styleable.MediaView_actualImageScaleType, 2)
        binding.mediaViewImageIV.scaleType = ImageView.ScaleType.values()[scaleType]
        // The typed array is returned to the pool once the scale type has been read.
        typedArray.recycle()
    }

    /**
     * Does the same setup as the two-argument constructor and also passes defStyleAttr to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = MediaViewMaterialBinding.inflate(LayoutInflater.from(context), this, true)
        binding.mediaViewProgressCV.maxValue = 100
        binding.mediaViewProgressCV.value = 0
        binding.mediaViewProgressCV.setUseRotation(true)
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialMediaView)
        var scaleType: Int = typedArray.getInt(R.styleable.MediaView_actualImageScaleType, 2)
        binding.mediaViewImageIV.scaleType = ImageView.ScaleType.values()[scaleType]
        typedArray.recycle()
    }


    /**
     * Binds the message whose id is fileId. A null id, 0, a missing message or content that is not
     * a document leaves the view hidden with currentId at 0. pickMode turns off tapping once the
     * media is shown, and onDownloadedMediaClicked receives the message when a downloaded remote
     * file is tapped.
     */
    fun setPhoto(
        peer: Peer,
        fileId: Long?,
        pickMode: Boolean = false,
        onDownloadedMediaClicked: ((Message) -> Unit)?
    ) {

        // Binding the same id again would detach a live model and hide the view for a moment, so
        // the call returns early; a null id goes on to unBind.
        if (fileId != null && fileId == currentId) {
            return
        }

        // Detaching first keeps the previous message's callbacks from changing the same child
        // views.
        unBind()

        if (fileId == null || fileId == 0L) {
            currentId = 0
            return
        }

        // This is set before the lookup because every failed check below sets it back to 0.
        currentId = fileId

        val message =
            ActorSDKMessenger.messenger()
                .moduleContext.messagesModule.getConversationEngine(peer)
                .getValue(fileId)

        if (message == null) {
            currentId = 0
            return
        }

        val content = message.content

        // Only document content has a file source to bind, so any other kind of content leaves the
        // view hidden.
        if (content !is DocumentContent) {
            currentId = 0
            return
        }

        // unBind hid the view, so it is shown again only after the message and its content have
        // passed the checks.
        visible()

        // Clears the previous image so that a reused view does not show the old file while the new
        // one loads.
        binding.mediaViewImageIV.setImageDrawable(null)

        if (content is VideoContent) {
            binding.mediaViewVideoDurationTV.text = LayoutUtil.formatNumber(
                ActorSDKMessenger.messenger().formatter.formatDuration(content.duration)
            )
            binding.mediaViewVideoDurationTV.visible()
        } else if (content is PhotoContent) {
            binding.mediaViewVideoDurationTV.gone()
        }

        val source = content.source

        // A remote source must be downloaded before it can be shown, while a local source is a
        // file on this device that may still be uploading.
        if (source is FileRemoteSource) {

            fileVM =
                ActorSDKMessenger.messenger().bindFile(source.fileReference, false, object : FileVMCallback {
                    override fun onNotDownloaded() {
                        // Callbacks are posted to the main thread because every one of them
                        // touches views.
                        GlobalScope.launch(Dispatchers.Main){
                            binding.mediaViewCenterActionFL.visible()
                            binding.mediaViewCenterActionIV.setImageResource(R.drawable.ic_download)
                            binding.mediaViewProgressCV.invisible()

                            showThumbnail(content.fastThumb)
                            binding.mediaViewCenterActionFL.setOnClickListener {
                                // Downloading starts only when storage permission is already held;
                                // otherwise a toast is the only response to the tap.
                                if (PermissionDisclosureActivity.hasReadWritePermission(context, false)){
                                    ActorSDKMessenger.messenger().startDownloading(source.fileReference)

                                } else {
                                    Toast.makeText(context, R.string.no_storage_permission, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    override fun onDownloading(progress: Float) {
                        GlobalScope.launch(Dispatchers.Main){
                            binding.mediaViewCenterActionFL.visible()
                            binding.mediaViewCenterActionIV.setImageResource(R.drawable.ic_cross)
                            binding.mediaViewProgressCV.visible()
                            // This maps the download fraction onto the 0..100 gauge. For example,
                            // 0.5 becomes 50.
                            binding.mediaViewProgressCV.value = (progress * 100).toInt()

                            showThumbnail(content.fastThumb)

                            // A tap during download cancels it by file id, and the model then
                            // reports the next state through these callbacks.
                            binding.mediaViewCenterActionFL.setOnClickListener {
                                ActorSDKMessenger.messenger()
                                    .cancelDownloading((source).fileReference.fileId)
                            }
                        }
                    }

                    override fun onDownloaded(reference: FileSystemReference) {
                        GlobalScope.launch(Dispatchers.Main){
                            binding.mediaViewCenterActionFL.gone()

                            // The descriptor is the local path of the downloaded file, which
                            // bindImage loads directly.
                            bindImage(reference.descriptor)

                            // In pick mode no tap handler is set and the view is made
                            // non-clickable.
                            if (!pickMode) {
                                setOnClickListener {
                                    if (onDownloadedMediaClicked != null) {
                                        onDownloadedMediaClicked(message)
                                    }
                                }
                            } else {
                                isClickable = false
                            }
                        }
                    }

                })

        } else if (source is FileLocalSource) {

            // The upload model is looked up by the message id, which is the same value used for
            // the conversation lookup above.
            uploadFileVM = ActorSDKMessenger.messenger()
                .bindUpload(fileId, object : UploadFileVMCallback {
                    override fun onNotUploaded() {
                        GlobalScope.launch(Dispatchers.Main){
                            binding.mediaViewCenterActionFL.visible()
                            binding.mediaViewCenterActionIV.setImageResource(R.drawable.conv_media_upload)
                            binding.mediaViewProgressCV.invisible()
                            // The local file can be shown directly, so no blurred thumbnail is
                            // needed here.
                            bindImage(source.fileDescriptor)
                            if (!pickMode) {
                                setOnClickListener {
                                }
                            }
                        }
                    }

                    override fun onUploading(progress: Float) {
                        GlobalScope.launch(Dispatchers.Main){
                            binding.mediaViewCenterActionFL.visible()
                            binding.mediaViewCenterActionIV.setImageResource(R.drawable.ic_cross)
                            binding.mediaViewProgressCV.visible()
                            // Same mapping as for downloads, so 0.5 shows as 50.
                            binding.mediaViewProgressCV.value = (progress * 100).toInt()
                            bindImage(source.fileDescriptor)
                            // A tap during upload asks for confirmation, and OK stops the upload
                            // of this message by its rid in this peer.
                            setOnClickListener {
                                val builder = MaterialAlertDialogBuilder(context)
                                    .setTitle(context.getString(R.string.alert_cancel_upload))
                                    .setPositiveButton(R.string.dialog_ok) { dialog, which ->
                                        ActorSDKMessenger.messenger().stopUpload(peer, message.rid)
                                    }
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                builder.showSafe()
                            }
                        }
                    }

                    override fun onUploaded() {
                        GlobalScope.launch(Dispatchers.Main){
                            // Once the upload is done, the view rebinds the same message so that
                            // it takes the remote-source path.
                            showUploadedMedia(this@MaterialMediaView, peer, fileId, pickMode, onDownloadedMediaClicked)
                        }
                    }
                })
        }
    }

    /**
     * Treats descriptor as a file path and loads it through a file URI.
     */
    fun bindImage(descriptor: String) {
        val file = File(descriptor)
        val uri = Uri.fromFile(file)
        binding.mediaViewImageIV.setImageURI(uri)
    }

    /**
     * Decodes and blurs the thumbnail off the main thread with a radius of 4, then hands the
     * bitmap to the main thread.
     */
    fun showThumbnail(fastThumb: FastThumb?) {
        if (!isFastThumbLoaded && fastThumb != null) {
            isFastThumbLoaded = true
            // For example, if the view was bound to message 7 and is rebound to 9 before the blur
            // finishes, 7 differs from 9 and the stale bitmap is dropped.
            val boundId = currentId
            GlobalScope.launch {
                try {
                    val thumb = ImageLoading.loadBitmap(fastThumb.image)
                    val blured = FastThumbLoader.blur(thumb, 4f)
                    GlobalScope.launch(Dispatchers.Main){
                        if (boundId != currentId) return@launch
                        // The image view keeps drawing this bitmap, so it must not be recycled here
                        binding.mediaViewImageIV.setImageBitmap(blured)
                    }
                } catch (e: Exception) {
                    // A failed decode or blur is only logged, and isFastThumbLoaded stays true, so
                    // there is no retry for this bind.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Resets to the unbound state, and the view stays hidden until a later setPhoto passes all its
     * checks.
     */
    fun unBind() {
        fileVM?.detach()
        fileVM = null
        uploadFileVM?.detach()
        uploadFileVM = null
        currentId = 0
        isFastThumbLoaded = false
        visibility = View.GONE
    }

}

/**
 * Once uploaded, the message holds the file as the server has it: the view binds it again.
 */
private fun showUploadedMedia(view: MaterialMediaView, peer: Peer, fileId: Long, pickMode: Boolean,
                              onDownloadedMediaClicked: ((Message) -> Unit)?) {
    // Without this reset, setPhoto would find the same id and return at once, leaving the upload
    // views in place.
    view.currentId = 0
    view.setPhoto(peer, fileId, pickMode, onDownloadedMediaClicked)
}
