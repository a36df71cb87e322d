/*
 * Lets the user write a new long post or edit an existing one in a rich-text editor, with a title,
 * optional source fields and inline images, and then send, update or delete it. onCreate reads the
 * target peer, message id and send options from the activity intent, and loads the stored
 * LongPostContent when editing. onViewCreated wires the Aztec editor and fills the fields from
 * that content. Images from the camera or gallery are uploaded, recorded in imageMap under their
 * id and inserted as spans whose src is that id. next() then drops ids that no span still uses
 * before it sends or saves the HTML body with the map.
 */
package im.actor.sdk.controllers.activity.longpost

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.Message
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.content.LongPostContent
import im.actor.core.entity.content.LongPostImageContent
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.util.RandomUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.Log
import im.actor.runtime.crypto.Base64Utils
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.LongpostEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.Files
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.visible

import java.io.File
import java.io.IOException

import kotlin.math.min

import org.wordpress.aztec.Aztec
import org.wordpress.aztec.AztecAttributes
import org.wordpress.aztec.ITextFormat
import org.wordpress.aztec.spans.AztecImageSpan
import org.wordpress.aztec.toolbar.IAztecToolbarClickListener

class LongPostEditFragment : OrientationAwareFragment<LongpostEditFragmentBinding>() {

    private lateinit var peer: Peer
    /**
     * Non-null only when editing an existing post; it decides between update and send in next()
     * and whether the delete item is shown.
     */
    private var longPostContent: LongPostContent? = null
    /**
     * Stays 0 for a new post; when editing it identifies the message to update or delete.
     */
    private var msgId = 0L
    /**
     * Path of the temporary file the camera writes into; it is saved in the instance state so the
     * camera result can still find it if the fragment is recreated while the camera runs.
     */
    private var externalFile: String? = null
    /**
     * Maps an image id to its uploaded content; the same instance is handed to the image getter,
     * so any reassignment needs a new getter.
     */
    private var imageMap: MutableMap<Long, LongPostImageContent> = mutableMapOf()
    private var parentId: Long? = null
    /**
     * After onCreate this is either true or null, never false.
     */
    private var isForcePublic: Boolean? = null
    /**
     * Optional key/value extras for sending; it is built only through addToExtra.
     */
    private var _extra: ApiMapValue? = null
    private var receiverUserId: Int? = null
    private var currentQuote: MessageQuote? = null
    private lateinit var aztec: Aztec


    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        saveInstance?.let {
            externalFile = it.getString("externalFile")
        }

        setHasOptionsMenu(true)

        // A missing peer id reads as 0 and closes the screen at once.
        val peerId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        if (peerId == 0L) {
            finishActivity()
            return
        }

        msgId = requireActivity().intent.getLongExtra("PARAM_2", 0)
        isForcePublic = requireActivity().intent.getBooleanExtra("PARAM_3", false)
        receiverUserId = requireActivity().intent.getIntExtra("PARAM_4", 0)
        // 0 means no parent and is turned into null below.
        parentId = requireActivity().intent.getLongExtra("PARAM_5", 0)
        // Quote bytes that cannot be parsed become null, so the post is sent without a quote
        // instead of failing.
        currentQuote = requireActivity().intent.getByteArrayExtra("msg_quote")
            ?.let { bytes ->
                try {
                    MessageQuote.fromBytes(bytes)
                } catch (e: IOException) {
                    null
                }
            }

        if (parentId == 0L) parentId = null
        if (receiverUserId == 0) receiverUserId = null
        // A receiver id from the intent is also passed in the extras as a long under
        // "receiver-id".
        if (receiverUserId != null) {
            addToExtra(ApiMapValueItem("receiver-id", ApiLongValue(receiverUserId!!.toLong())))
        }
        // false is turned into null, so sendLongpost receives either true or null.
        if (isForcePublic == true) {
            addToExtra(ApiMapValueItem("is-public", ApiBoolValue(true)))
        } else {
            isForcePublic = null
        }

        peer = Peer.fromUniqueId(peerId)

        // A zero peerId has already returned above, so in practice msgId alone picks new or edit
        // mode.
        if (msgId == 0L || peerId == 0L) {
            setTitle(R.string.longpost_new)
        } else {
            setTitle(R.string.longpost_edit)
            // Edit mode reads the stored message, and only long-post content is accepted; any
            // other content closes the screen.
            val message =
                ActorSDKMessenger.messenger().getConversationEngine(peer).getValue(msgId) as Message
            longPostContent = message.content as? LongPostContent
            if (longPostContent == null) {
                finishActivity()
                return
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (externalFile != null) {
            outState.putString("externalFile", externalFile)
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LongpostEditFragmentBinding {
        return LongpostEditFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Redraws the inline images whenever the orientation value emits, since their drawn width
        // depends on the editor.
        orientation.observe(viewLifecycleOwner){
            binding.longpostEditorET.redrawImages()
        }

        // Of the toolbar callbacks only the media button acts: it opens the image source menu and
        // returns true to report the click as handled.
        aztec = Aztec.with(binding.longpostEditorET, binding.formattingToolbar, object: IAztecToolbarClickListener{
            override fun onToolbarHtmlButtonClicked() {}

            override fun onToolbarCollapseButtonClicked() {}

            override fun onToolbarExpandButtonClicked() {}

            override fun onToolbarFormatButtonClicked(format: ITextFormat, isKeyboardShortcut: Boolean) {}

            override fun onToolbarHeadingButtonClicked() {}

            override fun onToolbarListButtonClicked() {}

            override fun onToolbarMediaButtonClicked(): Boolean {
                selectImageInputType()
                return true
            }
        })
        // The getter resolves each image span's src id through imageMap.
        aztec.setImageGetter(CoilImageLoader(requireContext(), imageMap))


        // The formatting toolbar is shown only while the body editor has focus.
        binding.longpostEditorET.setOnFocusChangeListener { _, hasFocus ->
            binding.formattingToolbar.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        longPostContent?.let { longPostContent ->
            binding.longpostTitleET.setText(longPostContent.title)
            // The raw HTML field is revealed and filled only for developer users.
            if (GlobalUtils.isDeveloper()) {
                binding.longpostRawHtmlIL.visible()
                binding.longpostRawHtmlET.setText(longPostContent.body)
            }

            binding.longpostSourceTitleET.setText(longPostContent.source)
            binding.longpostSourceLinkET.setText(longPostContent.sourceLink)


            // imageMap now refers to a new map, so the image getter is installed again with that
            // instance before the body's images are requested.
            imageMap = longPostContent.imageMap.toMutableMap()
            aztec.setImageGetter(CoilImageLoader(requireContext(), imageMap))
            aztec.visualEditor.fromHtml(longPostContent.body)
        }
    }

    private fun selectImageInputType() {
        val menu = ContextMenu(requireContext(), ActorStyle.getPrimaryColor(requireContext()))
        menu.addItem(R.string.showcase_input_camera, R.drawable.ic_camera)
        menu.addItem(R.string.showcase_input_gallery, R.drawable.ic_gallery)
        // Index 0 is the camera item and index 1 is the gallery item, in the order they were
        // added.
        menu.showBottomSheet { _, _, _, index ->
            if (index == 0L) {
                // The capture path is chosen before the permission check. If permission is
                // missing, the disclosure screen opens and the user must pick the camera again,
                // which allocates a fresh path.
                externalFile = Files.getExternalTempFile("capture", "jpg")
                if (externalFile == null) {
                    Toast.makeText(context, R.string.toast_no_sdcard, Toast.LENGTH_LONG).show()
                } else {
                    if (!PermissionDisclosureActivity.hasCameraPermission(context)) {
                        Log.d("Permissions", "camera - no permission :c")
                        val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
                        startActivity(PermissionDisclosureActivity.launch(requireContext(), permissions, permissions, null))
                    } else {
                        startCamera()
                    }
                }
                menu.closeMenu()
            } else if (index == 1L) {
                if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                    val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                    startActivity(PermissionDisclosureActivity.launch(requireContext(), permissions, permissions,  permissions))
                } else {
                    startGalleryIntent()
                }
                menu.closeMenu()
            }
        }
    }

    /**
     * The launcher is created as a property initializer so that it is registered before the
     * fragment starts, as the activity result API requires.
     */
    private val requestCamera: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && externalFile != null) {
            uploadPic(Uri.fromFile(File(externalFile!!)))
        }
    }

    private val requestGallery: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            activityResult.data?.data?.let {
                uploadPic(it)
            }
        }
    }

    private fun startCamera() {
        val cameraIntent: Intent =
            if (Build.VERSION.SDK_INT >= 24) {
                Intent("android.media.action.IMAGE_CAPTURE").putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        requireContext(),
                        requireActivity().packageName + ".provider",
                        File(externalFile!!)
                    )
                ).setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } else {
                Intent("android.media.action.IMAGE_CAPTURE").putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(File(externalFile!!))
                )
            }

        requestCamera.launch(cameraIntent)
    }

    private fun startGalleryIntent(){
        Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            requestGallery.launch(this)
        }
    }

    /**
     * Turns a picked image into an uploaded long-post image and inserts it at the cursor; failures
     * at any step leave the editor unchanged.
     */
    private fun uploadPic(uri: Uri) {
        val rawUploadTask: Promise<Pair<Long, Long>>
        val rid = RandomUtils.nextRid()
        // URIs that cannot be resolved to a file path are rejected with a toast before any
        // decoding.
        val path = FilePath.getRealPath(requireContext(), uri)
        if (path.isNullOrBlank()) {
            toast(R.string.showcase_banner_image_error)
            return
        }

        val ext: String? = ImageHelper.getImageType(path)
        // If the bitmap cannot be loaded the method returns silently.
        val bmp = ImageHelper.loadOptimizedHQ(path) ?: return
        // The 90x90 preview is blurred with radius 7 and encoded in the source image type; it
        // later travels as Base64 inside LongPostImageContent.
        val thumb = ImageHelper.scaleFit(bmp, 90, 90)
        val blur = FastThumbLoader.blur(thumb!!, 7f)!!
        val blurImg = ImageHelper.save(blur, ext)

        // The full image is re-encoded as JPEG into a temp file. That file, not the picked one, is
        // uploaded, and its length is taken only after saving.
        val destFile = Files.getExternalTempFile("banner", "jpg") ?: return
        ImageHelper.save(bmp, destFile, "jpg")

        val destinationFile = File(destFile)
        val size = destinationFile.length()

        rawUploadTask = Promise<Pair<Long, Long>> { resolver ->
            if (destinationFile.exists()) {
                // The callback is bound to rid before uploadFile starts, so the completion for
                // that rid reaches this promise.
                ActorSDKMessenger.messenger().bindRawUploadFile(rid, object: UploadFileCallback {
                    override fun onNotUploading() {
                        resolver.tryError(RuntimeException())
                    }

                    override fun onUploading(progress: Float) {}

                    override fun onUploaded() {}

                    // The promise resolves only with this callback; a stopped upload or an error below rejects it.
                    override fun onUploaded(fileId: Long, accessHash: Long) {
                        resolver.result(Pair(fileId, accessHash))
                    }
                })


                val result = ActorSDKMessenger.messenger().uploadFile(rid, destinationFile.path, destinationFile.name)

                // Immediate failures are rejected here, and the size-limit case gets its own
                // exception so the failure handler can show the limit message.
                if(!result.isSuccess && result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                    resolver.tryError(AndroidMessenger.FileSizeLimitException())
                } else if (!result.isSuccess) {
                    resolver.tryError(RuntimeException())
                }
            } else {
                resolver.tryError(RuntimeException())
            }
        }

        // it holds the uploaded fileId and accessHash, which the image content needs.
        execute(rawUploadTask).then {
            val attrs = AztecAttributes()

            val img = LongPostImageContent(
                null,
                it.first,
                it.second,
                destinationFile.name,
                size,
                Base64Utils.toBase64(blurImg),
                bmp.width,
                bmp.height
            )

            // The id becomes both the imageMap key and the span's src, which is the link that
            // next() and the image getter rely on.
            imageMap[img.id!!] = img
            attrs.setValue("src", img.id!!.toString())

            // The inserted drawable is scaled to the editor's current width.
            aztec.visualEditor.insertImage(BitmapDrawable(resources, ImageHelper.scaleFullWidth(bmp, aztec.visualEditor.width)), attrs)
        }.failure {
            // Other upload failures leave the editor unchanged and show the generic error.
            if (it is AndroidMessenger.FileSizeLimitException) {
                toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
            } else {
                toast(R.string.error)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_delete, menu)
        // Delete is offered only when editing an existing post.
        menu.findItem(R.id.delete).isVisible = longPostContent != null
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        } else if (item.itemId == R.id.delete) {
            delete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        //Clean removed images from editor

        val usedImageIds = mutableSetOf<Long>()
        // Starts from every known id and removes those still referenced by a span, leaving only
        // orphans. For example, with map ids {1,2,3} and spans for 1 and 3, only id 2 is removed
        // from imageMap.
        usedImageIds.addAll(imageMap.keys)
        binding.longpostEditorET.text.getSpans(0, binding.longpostEditorET.text.length, AztecImageSpan::class.java).forEach {
            usedImageIds.remove(it.source.toLong())
        }
        usedImageIds.forEach {
            imageMap.remove(it)
        }

        val title = binding.longpostTitleET.text.toString()
        val body = binding.longpostEditorET.toFormattedHtml()

        // Image spans sit in the text as U+FFFC placeholders, which are removed so the description
        // holds only readable text.
        val plainText = binding.longpostEditorET.text.toString().replace("\uFFFC", "")
        // The result is at most 100 characters, and "..." is always appended: a 40-character text
        // gives 43 characters and a 250-character text gives 103.
        val descriptionText = plainText.substring(0, min(100, plainText.length)) + "..."
        val description = SpannableString.valueOf(descriptionText)
        // Strips every span so the description is plain text.
        description.getSpans(0, description.length, Any::class.java).forEach {
            description.removeSpan(it)
        }

        // A blank title or blank body stops here with a toast, after imageMap has already been
        // pruned.
        if (body.isBlank() || title.isBlank()) {
            toast(getString(R.string.toast_longpost_not_valid))
            return
        }

        // Blank source fields are sent as null rather than empty strings.
        val source = binding.longpostSourceTitleET.text.toString().run { if (isBlank()) null else this }
        val sourceLink = binding.longpostSourceLinkET.text.toString().run { if (isBlank()) null else this }

        try {
            // Any exception from building the content or sending it, not only length errors, shows
            // the too-long toast and keeps the screen open.
            val content = LongPostContent.create(title, body, source, sourceLink, description.toString(), imageMap)

            val pm = ActorSDKMessenger.messenger()

            // Editing replaces the stored message's JSON and closes the screen only after the
            // update promise succeeds. A new post is sent, reports RESULT_OK and closes at once.
            if (longPostContent != null) {
                val rawPromise = pm.moduleContext.messagesModule.updateJson(peer, content.rawJson, msgId, null)
                execute(rawPromise).then {
                    finishActivity()
                }
            } else {
                pm.sendLongpost(peer, title, body, source, sourceLink, description.toString(), imageMap, parentId, getExtra(), isForcePublic, receiverUserId, currentQuote)
                activity?.setResult(Activity.RESULT_OK)
                finishActivity()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            toast(getString(R.string.alert_toast_message_too_long))
        }
    }

    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.longpost_alert_delete))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                val pm = ActorSDKMessenger.messenger()
                // Deletes only the edited message, identified by msgId in this peer.
                pm.moduleContext.messagesModule.deleteMessages(peer, longArrayOf(msgId))
                finishActivity()
            }.show()
    }

    /**
     * Returns null when nothing was ever added, so sending omits empty extras.
     */
    private fun getExtra() = if (_extra != null && _extra!!.items != null && _extra!!.items.size > 0) _extra else null

    private fun addToExtra(apiMapValueItem: ApiMapValueItem) {
        // Appends to the existing items, or creates the map with this first item when none exists
        // yet.
        _extra?.items?.add(apiMapValueItem) ?: kotlin.run {
            _extra = ApiMapValue(arrayListOf(apiMapValueItem))
        }
    }

}
