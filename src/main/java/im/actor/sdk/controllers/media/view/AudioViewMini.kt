/*
 * A compact row view that shows the download or upload state of one document or voice message and
 * offers the matching action. setMusic looks the message up by id in the peer's conversation
 * engine, resets the UI, then binds a download view model for a remote source or an upload view
 * model for a local one. Their callbacks post work to the main dispatcher, where they swap the
 * action icon, progress bar and click handlers. unBind detaches whichever model is held, and
 * setMusic calls it before each rebind. When an upload finishes, the view rebinds the same id so
 * it moves on to the download flow.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VoiceContent
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileVM
import im.actor.core.viewmodel.UploadFileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.AudioViewMiniBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.showSafe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One instance tracks one message id at a time; fileVM and uploadFileVM are set from different
 * branches of setMusic, so at most one is assigned per bind.
 */
class AudioViewMini : ConstraintLayout {
    internal val binding: AudioViewMiniBinding
    /**
     * Id of the bound message, with 0 meaning nothing is bound; setMusic compares against it to
     * skip rebinding the same id.
     */
    internal var currentId: Long = 0
    private var fileVM: FileVM? = null
    private var uploadFileVM: UploadFileVM? = null
    private var peer: Peer? = null
    /**
     * Invoked by both the icon and the whole view once the file is downloaded; if null, those
     * clicks do nothing.
     */
    var playListener: (() -> Unit)? = null
    internal var isFile: Boolean = false
    private var isSingleMode: Boolean = false

    /**
     * Each constructor inflates the layout attached to this view and tints the progress bar with
     * the primary style color.
     */
    constructor(context: Context) : super(context) {
        binding = AudioViewMiniBinding.inflate(LayoutInflater.from(context), this, true)
        binding.musicProgressBar.setColor(ActorStyle.getPrimaryColor(context))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = AudioViewMiniBinding.inflate(LayoutInflater.from(context), this, true)
        binding.musicProgressBar.setColor(ActorStyle.getPrimaryColor(context))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        binding = AudioViewMiniBinding.inflate(LayoutInflater.from(context), this, true)
        binding.musicProgressBar.setColor(ActorStyle.getPrimaryColor(context))
    }

    /**
     * pickMode stops the whole view from getting click handlers in the not-downloaded, downloading
     * and upload states, so only the icon reacts there.
     */
    fun setMusic(
        peer: Peer,
        fileId: Long?,
        pickMode: Boolean = false,
        isSingleMode: Boolean = false
    ) {
        // A repeat call for the bound id keeps the existing bindings untouched; a null id never
        // equals the Long currentId, so it falls through and clears.
        if (fileId == currentId) {
            return
        }
        // Detaching first stops the previous message's model from being held by this view before
        // new ones are assigned.
        unBind()
        if (fileId == null || fileId == 0L) {
            currentId = 0
            return
        }
        currentId = fileId

        // If the message is missing or not a document, currentId goes back to 0 so a later call
        // with the same id is not skipped by the guard above.
        val message = messenger().getModuleContext().messagesModule.getConversationEngine(peer).getValue(fileId)
        if (message == null) {
            currentId = 0L
            return
        }
        val content = message.content as? DocumentContent
        if (content == null) {
            currentId = 0L
            return
        }
        // True unless the content is voice or its extension is music (FileTypes' -1).
        // It selects the file icon over the play icon once downloaded.
        isFile = content !is VoiceContent && FileTypes.getType(content.ext) != -1

        this.peer = peer
        this.isSingleMode = isSingleMode
        visibility = VISIBLE
        setDefaultUi(content)
        val source = content.source
        // Remote files are tracked through a download view model.
        if (source is FileRemoteSource) {
            fileVM = messenger().bindFile(
                source.fileReference,
                false,
                object : FileVMCallback {
                    override fun onNotDownloaded() {
                        // Each callback moves its view work onto Dispatchers.Main, because views
                        // may only be touched on the main thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            setDefaultUi(content)
                            binding.musicActionIV.let { iv ->
                                iv.setImageResource(R.drawable.ic_download)
                                iv.visibility = VISIBLE
                                iv.setOnClickListener {
                                    // Downloading starts only when storage permission is present;
                                    // otherwise a long toast explains why nothing happened.
                                    if (PermissionDisclosureActivity.hasReadWritePermission(iv.context)) {
                                        messenger().startDownloading(source.fileReference)
                                    } else {
                                        Toast.makeText(iv.context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                            if (!pickMode) {
                                this@AudioViewMini.setOnClickListener {
                                    // The whole-view handler uses the two-argument permission
                                    // check with false, unlike the icon handler.
                                    if (PermissionDisclosureActivity.hasReadWritePermission(this@AudioViewMini.context, false)) {
                                        messenger().startDownloading(source.fileReference)
                                    } else {
                                        Toast.makeText(this@AudioViewMini.context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                    }

                    override fun onDownloading(progress: Float) {
                        GlobalScope.launch(Dispatchers.Main) {
                            binding.musicProgressBar.visibility = VISIBLE
                            // Maps progress from 0..1 to the bar value, e.g. 0.5 gives 51.0, which
                            // truncates to 51 and becomes 52; 0 gives 2.
                            binding.musicProgressBar.value = (100 * progress + 1).toInt() + 1
                            binding.musicActionIV.let { iv ->
                                iv.setImageResource(R.drawable.ic_cross)
                                iv.visibility = VISIBLE
                                iv.setOnClickListener {
                                    // Cancelling goes by the file id of the remote reference, from
                                    // both the cross icon and the view.
                                    messenger().cancelDownloading(source.fileReference.fileId)
                                }
                            }
                            if (!pickMode) {
                                this@AudioViewMini.setOnClickListener {
                                    messenger().cancelDownloading(source.fileReference.fileId)
                                }
                            }
                        }
                    }

                    // Once downloaded, the progress bar is hidden and clicks on the icon and the
                    // view go to playListener; pickMode is not consulted here.
                    override fun onDownloaded(reference: FileSystemReference) {
                        GlobalScope.launch(Dispatchers.Main) {
                            binding.musicProgressBar.visibility = GONE
                            binding.musicActionIV.let { iv ->
                                iv.setImageResource(if (isFile) R.drawable.ic_file else R.drawable.ic_play_music)
                                iv.visibility = VISIBLE
                                iv.setOnClickListener {
                                    this@AudioViewMini.playListener?.invoke()
                                }
                            }
                            this@AudioViewMini.setOnClickListener {
                                this@AudioViewMini.playListener?.invoke()
                            }
                        }
                        if (reference.descriptor == null) {
                            return
                        }
                        GlobalScope.launch {
                        }
                    }
                }
            )
        } else if (source is FileLocalSource) {
            // Local files are tracked as uploads keyed by the same message id.
            uploadFileVM = messenger().bindUpload(fileId, object : UploadFileVMCallback {
                    // Installs empty click listeners, which replace any handlers set in an earlier
                    // state.
                    override fun onNotUploaded() {
                        GlobalScope.launch(Dispatchers.Main) {
                            binding.musicProgressBar.visibility = GONE
                            binding.musicActionIV.let { iv ->
                                iv.setImageResource(R.drawable.conv_media_upload)
                                iv.setOnClickListener {
                                }
                            }
                            if (!pickMode) {
                                this@AudioViewMini.setOnClickListener {
                                }
                            }
                        }
                    }

                    override fun onUploading(progress: Float) {
                        GlobalScope.launch(Dispatchers.Main) {
                            binding.musicProgressBar.visibility = VISIBLE
                            binding.musicProgressBar.value = (100 * progress + 1).toInt() + 1
                            binding.musicActionIV.let { iv ->
                                iv.setImageResource(R.drawable.ic_cross)
                                iv.setOnClickListener {
                                    // Asks for confirmation; OK stops the upload of this message
                                    // by peer and rid, and cancel only closes the dialog.
                                    MaterialAlertDialogBuilder(iv.context).setTitle(iv.context.getString(R.string.alert_cancel_upload))
                                        .setPositiveButton(
                                            R.string.dialog_ok
                                        ) { dialog, which ->
                                            messenger().stopUpload(peer, message.rid)
                                        }
                                        .setNegativeButton(R.string.dialog_cancel, null).showSafe()
                                }
                            }
                            // The same confirmation dialog is wired to the whole view unless in
                            // pick mode.
                            if (!pickMode) {
                                this@AudioViewMini.setOnClickListener {
                                    MaterialAlertDialogBuilder(this@AudioViewMini.context).setTitle(this@AudioViewMini.context.getString(R.string.alert_cancel_upload))
                                        .setPositiveButton(
                                            R.string.dialog_ok
                                        ) { dialog, which ->
                                            messenger().stopUpload(peer, message.rid)
                                        }
                                        .setNegativeButton(R.string.dialog_cancel, null).showSafe()
                                }
                            }
                        }
                    }

                    // Resetting currentId to 0 lets the setMusic call below pass its same-id guard
                    // and rebind the message, whose source is then expected to be remote.
                    override fun onUploaded() {
                        GlobalScope.launch(Dispatchers.Main) {
                            binding.musicProgressBar.visibility = GONE
                            currentId = 0
                            // Clears clickability left over from the upload state until the new
                            // callbacks install their own handlers.
                            isClickable = false
                            setMusic(peer, fileId, pickMode)
                        }
                    }
                }
            )
        }
    }

    /**
     * Resets the cover, hides the progress bar and clears the action icon; the work is posted to
     * the main dispatcher, so it runs after the current main-thread task rather than inline.
     */
    internal fun setDefaultUi(doc: DocumentContent) {
        GlobalScope.launch(Dispatchers.Main) {
            binding.musicCover.setImageResource(R.drawable.oval_white_transparent)
            binding.musicProgressBar.visibility = GONE
            doc.name
            binding.musicActionIV.setImageURI(null)
        }
    }

    /**
     * Clears both images and detaches and drops both view models and the peer; currentId is left
     * as it is, so a later setMusic with the same id returns early.
     */
    fun unBind() {
        binding.musicCover.setImageURI(null)
        binding.musicActionIV.setImageURI(null)
        fileVM?.detach()
        fileVM = null
        uploadFileVM?.detach()
        uploadFileVM = null
        peer = null
    }
}
