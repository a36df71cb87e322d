/*
 * Edits a shop's intro slider, a list of banner images that the adapter caps at three and lets the
 * user reorder by dragging vertically. A picture from the camera or gallery goes through a UCrop
 * step at 3:2 and is saved as a JPEG temp file. It is then sent to the peer as a document message,
 * and the message's random id is handed to the adapter as the new image's id. deletedImages
 * collects message ids that should be removed later. next() and onDestroy() settle that list in
 * opposite ways, depending on whether the save went through.
 */
package im.actor.core.modules.shop.controller.settings

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio
import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.entity.BannerImage
import im.actor.core.modules.shop.storage.ShopInfoModel
import im.actor.core.modules.shop.view.adapter.EditBannerAdapter
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.core.util.RandomUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.FileCallback
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.Log
import im.actor.runtime.files.FileSystemReference
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.ShopIntroSliderFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Files
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The module comes from the shared messenger, and peer is the shop whose banner info is read,
 * uploaded to and updated.
 */
class IntroSliderSettingFragment : EntityFragment<ShopModule, ShopIntroSliderFragmentBinding>((ActorSDKMessenger.messenger().shopModule), true) {

    private var imageAdapter: EditBannerAdapter? = null
    private var shopInfo: ShopInfoModel? = null
    private var viewModel: ShopViewModel? = null
    /**
     * Path of the UCrop output file, shared between the gallery and camera callbacks and the crop
     * callback. It is kept in the saved state so it survives re-creation while another activity is
     * in front.
     */
    private var bannerPath: String? = null
    /**
     * Set only after updateShopInfo succeeds, so that onDestroy leaves all message cleanup to
     * next().
     */
    private var isSaved = false
    /**
     * Message ids to delete: ids from the adapter's delete callback and ids of freshly uploaded
     * images. The list may hold duplicates; removeAll and deleteMessages are applied to it as is.
     */
    private val deletedImages = ArrayList<Long>()
    /**
     * Path the camera app writes the full-size capture to; UCrop later reads it as the crop
     * source.
     */
    private var externalFile: String? = null

    /**
     * Launchers are created as property initializers because registerForActivityResult must run
     * before the fragment reaches STARTED.
     */
    private val requestGallery: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK && result.data != null
                && result.data?.data != null
            ) {
                // Each pick gets a fresh internal temp file as the crop destination, replacing any
                // earlier bannerPath.
                bannerPath = Files.getInternalTempFile("banner", ".jpg")
                result.data?.data?.let {
                    requestUCrop.launch(
                        UCrop.of(it, Uri.fromFile(File(bannerPath!!)))
                            .withOptions(cropOptions)
                            .getIntent(requireContext())
                    )
                }
            }
        }

    /**
     * Reached only after a gallery or camera result has set bannerPath. The cropped file at that
     * path is what gets uploaded.
     */
    private val requestUCrop: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // bannerPath can be null if the fragment was re-created without a saved path; in
                // that case the crop result is dropped.
                if (bannerPath == null) {
                    return@registerForActivityResult
                }
                Uri.fromFile(File(bannerPath!!)).path?.let {
                    uploadPic(it)
                }
            }
        }

    /**
     * The camera result intent carries no data here: the picture was written to externalFile
     * through EXTRA_OUTPUT. That is why the crop reads from externalFile rather than from
     * result.data.
     */
    private val requestCamera: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                bannerPath = Files.getInternalTempFile("banner", ".jpg")
                requestUCrop.launch(
                    UCrop.of(
                        Uri.fromFile(File(externalFile!!)),
                        Uri.fromFile(File(bannerPath!!))
                    )
                        .withOptions(cropOptions)
                        .getIntent(requireContext())
                )
            }
        }

    init {
        setTitle(im.actor.sdk.R.string.shop_slider)
    }

    /**
     * Restores the two temp paths written by onSaveInstanceState, so pending camera and crop
     * results can still find their files.
     */
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        if (saveInstanceState != null) {
            externalFile = saveInstanceState.getString("externalFile", null)
            bannerPath = saveInstanceState.getString("bannerPath", null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (bannerPath != null) {
            outState.putString("bannerPath", bannerPath)
        }
        if (externalFile != null) {
            outState.putString("externalFile", externalFile)
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShopIntroSliderFragmentBinding {
        return ShopIntroSliderFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shop info is fetched inside a coroutine on the main thread. Until it finishes,
        // imageAdapter and shopInfo stay null.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

            viewModel = ViewModelProvider(this@IntroSliderSettingFragment)[ShopViewModel::class.java]
            shopInfo = viewModel?.getShopInfo(peer)

            if (shopInfo != null) {
                // onItemDelete adds the deleted image's id to deletedImages. The message itself is
                // removed only after a successful save, or on exit for new uploads.
                imageAdapter = EditBannerAdapter(
                    uid = peer,
                    bannerImages = shopInfo?.bannerImages,
                    maxImages = 3,
                    onItemClick = ::selectImageInputType,
                    onItemDelete = deletedImages::add
                )
                // Drag listener and callback both go to the adapter, so reordering changes its
                // itemList directly. next() later saves that order.
                binding.introSliderSettingFragImagesLV.apply {
                    setLayoutManager(LinearLayoutManager(context))
                    setAdapter(imageAdapter, false)
                    setDragListListener(imageAdapter)
                    setDragListCallback(imageAdapter)
                    setDragEnabled(true)
                    setCanDragHorizontally(false)
                }
            } else {
                // Without shop info there is nothing to edit, so the screen closes instead of
                // showing an empty list.
                toast(R.string.error)
                finishActivity()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun uploadPic(path: String) {
        // rid is the random id of the document message to be sent. It is also the id the new
        // banner image gets in the adapter.
        val rid = RandomUtils.nextRid()
        if (path.isBlank()) {
            toast(R.string.showcase_banner_image_error)
            return
        }
        // The cropped image is decoded and re-saved as a JPEG in an external temp file. If
        // decoding or file creation yields null, the method returns with no message to the user.
        val newBitmap = ImageHelper.loadOptimizedHQ(path) ?: return
        val resFile = Files.getExternalTempFile("image", "jpg") ?: return
        ImageHelper.save(newBitmap, resFile, "jpg")
        val createdFile = File(resFile)
        // The promise settles on the first of two events: the upload callback firing onUploaded,
        // or sendDocument reporting failure.
        execute(Promise<Unit> { resolver ->
            if (createdFile.exists()) {
                ActorSDKMessenger.messenger().bindRawUploadFile(rid, object : UploadFileCallback {
                    override fun onNotUploading() {}

                    override fun onUploading(progress: Float) {

                    }

                    // Resolving here means then runs only once the file has finished uploading, so
                    // the message should already carry a remote source.
                    override fun onUploaded() {
                        resolver.result(null)
                    }
                })
                val ext = ArrayList<ApiMapValueItem>()
                ext.add(ApiMapValueItem("EXTRA_ATTACHMENT", ApiStringValue("shop_info_banner")))
                // The extension map tags the document with EXTRA_ATTACHMENT = shop_info_banner.
                val result = ActorSDKMessenger.messenger().sendDocument(
                    peer,
                    resFile, rid, shopInfo?.randomId, ApiMapValue(ext), true, null
                )
                // A size error is turned into FileSizeLimitException so the failure branch can
                // show the size-limit message instead of a generic error.
                if (!result.isSuccess && result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                    resolver.tryError(AndroidMessenger.FileSizeLimitException())
                } else if (!result.isSuccess) {
                    resolver.tryError(RuntimeException("sendDocument error " + result.errorCode))
                }
            }
        }).then {

            // The sent message is looked up by rid in the peer's conversation. If it is missing,
            // or its source is still local, the adapter is not told about the image.
            val message = ActorSDKMessenger.messenger().moduleContext.messagesModule
                .getConversationEngine((peer)).getValue(rid)

            if (message != null) {
                // This is a hard cast: the message was sent by sendDocument with this rid, and the
                // code relies on its content being a DocumentContent.
                val content = message.content as DocumentContent
                if (content.source is FileRemoteSource) {
                    bindFile((content.source as FileRemoteSource).fileReference, true, object : FileVMCallback {
                        override fun onNotDownloaded() {
                            toastLong(R.string.error_connection)
                        }

                        override fun onDownloading(progress: Float) {
                        }

                        // The adapter is updated only once the remote file is available locally,
                        // so it can show the picture straight away.
                        override fun onDownloaded(reference: FileSystemReference) {
                            im.actor.runtime.Runtime.postToMainThread {
                                // Every upload starts out in deletedImages. next() takes it out
                                // again if it is still listed; onDestroy without a save deletes
                                // the message.
                                deletedImages.add(rid)
                                imageAdapter?.onImageUploaded(rid)
                            }
                        }
                    })
                }
            }
        }.failure { e ->
            if (e is AndroidMessenger.FileSizeLimitException) {
                toast(
                    LayoutUtil.getMaxFileSizeLimitError(
                        requireContext()
                    )
                )
            } else {
                toast(R.string.error)
            }
        }
    }

    /**
     * Built anew on each access, because it needs a live context for the title string and the
     * primary colour.
     */
    private val cropOptions: UCrop.Options
        get() {
            val options = UCrop.Options()
            options.setToolbarTitle(requireContext().getString(R.string.crop_image))
            options.setToolbarColor(Color.BLACK)
            options.setToolbarWidgetColor(Color.WHITE)
            options.setActiveControlsWidgetColor(ActorStyle.getPrimaryColor(context))
            options.setStatusBarColor(Color.BLACK)
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
            // The only aspect option offered is 3:2 at index 0, so every banner leaves the crop
            // step at that ratio.
            options.withAspectRatio(3f, 2f)
            options.setAspectRatioOptions(0, AspectRatio(null, 3f, 2f))
            return options
        }

    private fun selectImageInputType(imageId: Long?) {
        val menu = ContextMenu(context, ActorStyle.getPrimaryColor(context))
        // Preview is offered only for slots that already hold an image; a null or 0 id marks an
        // empty slot.
        if (imageId != 0L && imageId != null) {
            menu.addItem(R.string.shop_show_picture, R.drawable.ic_eye, "display")
        }
        menu.addItem(R.string.showcase_input_camera, R.drawable.ic_camera, "camera")
        menu.addItem(R.string.showcase_input_gallery, R.drawable.ic_gallery, "gallery")
        menu.showBottomSheet { _, _, _, id ->
            menu.getItem(id.toInt()).tag?.let {
                when (it) {
                    "camera" -> {
                        // The capture file is created before the permission check. If permission
                        // is missing, the disclosure screen opens and the camera does not start;
                        // the user has to choose the camera again.
                        externalFile = Files.getExternalTempFile("capture", "jpg")
                        if (externalFile == null) {
                            toast(im.actor.sdk.R.string.toast_no_sdcard)
                        } else if (!PermissionDisclosureActivity.hasCameraPermission(context)) {
                            Log.d("Permissions", "camera - no permission :c")
                            val camPerms = PermissionDisclosureActivity.CAMERA_PERMISSION
                            startActivity(
                                PermissionDisclosureActivity.launch(
                                    requireContext(),
                                    camPerms.toTypedArray(), camPerms.toTypedArray(), null
                                )
                            )
                        } else {
                            startCamera()
                        }
                        menu.closeMenu()
                    }
                    "gallery" -> {
                        // Gallery access is gated the same way. Without read/write permission only
                        // the disclosure screen opens and no picker is shown.
                        if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                            val permissions =
                                PermissionDisclosureActivity.READ_WRITE_PERMISSION
                            val list = permissions.toTypedArray()
                            startActivity(
                                PermissionDisclosureActivity.launch(
                                    requireContext(),
                                    list, list, list
                                )
                            )
                        } else {
                            val i = Intent(Intent.ACTION_GET_CONTENT)
                            i.type = "image/*"
                            requestGallery.launch(i)
                        }
                        menu.closeMenu()
                    }
                    "display" -> {
                        // imageId is non-null here, because the display item is added only when
                        // imageId is neither null nor 0.
                        val message =
                            ActorSDKMessenger.messenger().moduleContext.messagesModule
                                .getConversationEngine((peer)).getValue(imageId!!)

                        val content = message?.content as? DocumentContent
                        if (content?.source is FileRemoteSource) {
                            val fileReference =
                                (content.source as FileRemoteSource).fileReference

                            ActorSDKMessenger.messenger()
                                .requestState(fileReference.fileId, object : FileCallback {
                                    override fun onDownloading(progress: Float) {
                                        toast(im.actor.sdk.R.string.downloading)
                                    }

                                    // A downloaded file opens in an external viewer. A null
                                    // reference leaves the tap with no effect.
                                    override fun onDownloaded(reference: FileSystemReference?) {
                                        if (reference != null) {
                                            startActivity(
                                                Intents.openDoc(
                                                    context, content.name,
                                                    reference.descriptor
                                                )
                                            )
                                        }
                                    }

                                    // Starts the download and tells the user. The viewer does not
                                    // open on its own afterwards; the user has to tap display
                                    // again.
                                    override fun onNotDownloaded() {
                                        ActorSDKMessenger.messenger()
                                            .startDownloading(fileReference)
                                        toast(im.actor.sdk.R.string.downloading)
                                    }
                                })
                        } else if (content?.source is FileLocalSource) {
                            // A message whose file is still local is opened straight from its
                            // descriptor, provided both name and descriptor are set.
                            val source = (content.source as? FileLocalSource)
                            if (source?.fileName != null && source.fileDescriptor != null) {
                                startActivity(
                                    Intents.openDoc(
                                        context, source.fileName,
                                        source.fileDescriptor
                                    )
                                )
                            }
                        } else {
                            toast(R.string.error)
                        }

                        menu.closeMenu()
                    }
                }
            }
        }
    }

    private fun startCamera() {
        val captureIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        requireContext(), requireActivity().packageName + ".provider",
                        File(
                            externalFile!!
                        )
                    )
                ).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(externalFile!!)
                    )
                )
            }
        requestCamera.launch(captureIntent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.blue_next, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The next action in the options menu is the save button for this screen.
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Saving is refused while the messenger is still connecting, because both the update and
        // the deletions need the server.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // viewModel and shopInfo are set up again if the load in onViewCreated has not finished
        // yet. If imageAdapter is still null, nothing is saved.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (viewModel == null) {
                viewModel =
                    ViewModelProvider(this@IntroSliderSettingFragment)[ShopViewModel::class.java]
            }
            if (shopInfo == null) {
                shopInfo = viewModel!!.getShopInfo(peer)
            }

            if (shopInfo?.bannerImages != null) {
                // Every original banner id is first marked for deletion; those still in the list
                // are taken out again below. Example: originals 10 and 20, upload 30, delete 20 in
                // the list. deletedImages then holds 30, 20, 10 and 20, the kept list is 10 and
                // 30, and what remains is 20 and 20, which is deleted after the save.
                deletedImages.addAll(shopInfo!!.bannerImages!!.map { it.image_id })
            }

            imageAdapter?.itemList?.let {
                val arrayList = ArrayList<BannerImage>()

                // Null entries and entries with id 0 are empty slots, so they are left out of the
                // saved banner list.
                it.forEach { pair ->
                    val image = pair?.first

                    if (image != null && image.image_id != 0L) {
                        arrayList.add(image)
                    }
                }

                // images that are no longer in the list get deleted
                if (!deletedImages.isNullOrEmpty()) {
                    deletedImages.removeAll(arrayList.map { image -> image.image_id }.toSet())
                }
                val oldBanners = shopInfo!!.bannerImages
                // An empty list is stored as null rather than as an empty list.
                shopInfo!!.bannerImages = if (arrayList.isNotEmpty()) {
                    arrayList
                } else {
                    null
                }

                val command = module.updateShopInfo(peer, shopInfo!!)
                // The messages are deleted only after the update succeeds, so the saved shop info
                // never points to a removed message.
                execute(command).then {
                    isSaved = true
                    if (!deletedImages.isNullOrEmpty()) {
                        module.deleteMessages(peer, deletedImages.toLongArray())
                    }
                    finishActivity()
                }.failure {
                    // On failure the previous banner list is put back on shopInfo, so a retry or
                    // onDestroy works from the stored state. deletedImages already contains the
                    // original ids at this point, and onDestroy removes them again.
                    shopInfo?.bannerImages = oldBanners
                }
            }
        }
    }

    /**
     * Closing without a save keeps every original banner and deletes everything else that was
     * collected. Example: originals 10 and 20, upload 30, delete 20 in the list. deletedImages
     * becomes 30 and 20, removing the originals leaves 30, and only that message is deleted.
     */
    override fun onDestroy() {
        super.onDestroy()
        // If shopInfo never loaded, no upload was possible, so there is nothing to clean up.
        if (shopInfo != null && !isSaved) {
            if (shopInfo?.bannerImages != null) {
                deletedImages.removeAll(shopInfo!!.bannerImages!!.map { it.image_id }.toSet())
            }
            if (!deletedImages.isNullOrEmpty()) {
                module.deleteMessages(peer, deletedImages.toLongArray())
            }
        }
    }
}
