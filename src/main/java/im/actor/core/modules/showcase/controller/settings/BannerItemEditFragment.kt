/*
 * Provides a screen for editing one showcase banner row: its image, the target it opens, and the
 * roles that can see it. The row is looked up by an id passed in the host activity's intent, and
 * each emission of that row fills the fields and selects one target radio. The camera, gallery,
 * crop, media and contact pickers all return through onActivityResult, which copies or crops the
 * chosen content into a temp file and hands it to uploadPic or uploadMedia. Those uploads store
 * the returned file id and access hash in the fragment's fields, so they are kept only in memory.
 * next() asks for confirmation and passes the loaded row to saveRowItem.
 */
package im.actor.core.modules.showcase.controller.settings

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import coil.load
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio
import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiFileLocation
import im.actor.core.entity.FileReference
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.VideoContent
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.FileInfo
import im.actor.core.modules.showcase.entity.Media
import im.actor.core.modules.showcase.entity.MediaType
import im.actor.core.modules.showcase.entity.RoleModel
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.util.addDocMessage
import im.actor.core.modules.showcase.util.bind
import im.actor.core.util.RandomUtils
import im.actor.core.utils.IOUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.utils.retrieveFileName
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.Log
import im.actor.runtime.Runtime
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.media.view.AudioView
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.ShowcaseBannerItemEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Files
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BannerItemEditFragment :
    BaseShowcaseFragment<ShowcaseBannerItemEditFragmentBinding>(true) {

    /**
     * Last row emitted by the observer in onViewCreated; it stays null until the first emission.
     * While it is null, startGalleryIntent does nothing and next() returns at once, and
     * uploadMedia reads its randomId.
     */
    private var rowItemModel: RowItemModel? = null

    /**
     * Unique peer id of the chosen user or group, decoded with Peer.fromUniqueId; it is set from
     * the loaded row or from the PICK_USERNAME result.
     */
    var uid: Long? = null
    /**
     * Path of the local temp file that holds the banner or media being prepared; it is kept in the
     * saved state so a crop result can still find it after the fragment is recreated.
     */
    var bannerPath: String? = null
    /**
     * Path the camera app writes the photo to; it is saved in the instance state because the
     * camera activity may outlive this fragment's process.
     */
    private var externalFile: String? = null

    /**
     * Location and metadata of the current banner image; they come from the row or from a finished
     * uploadPic, and the delete dialog sets all four to null.
     */
    var imageId: Long? = null
    var accessHash: Long? = null
    var fileName: String? = null
    var fileSize: Long? = null
    /**
     * Roles currently shown as chips; bindSelectedRoles replaces its contents and the role picker
     * receives it as the preselection.
     */
    var selectedRoleIds: ArrayList<RoleModel> = ArrayList()

    /**
     * Height-to-width factor from the PARAM_2 extra, with a default of 1.0; initImageRatio and
     * getCropOptions both read it, so the preview frame and the crop box keep the same shape.
     */
    private var imageRatio = 1.0

    /**
     * getRoles() is called once, when the fragment instance is built, not each time the view is
     * created; it must be an ArrayList of Parcelable items because it goes into a Bundle with
     * putParcelableArrayList.
     */
    private val roleIds = module.getRoles()

    /**
     * Video, audio or file attachment of the row, taken from the model or built by uploadMedia
     * after an upload succeeds.
     */
    var media: Media? = null

    /**
     * Restores only the two temp paths; the upload results and the selected roles are refilled
     * from the row when the observer fires again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            externalFile = it.getString("externalFile", null)
            bannerPath = it.getString("bannerPath", null)
        }
    }

    /**
     * Writes a key only when its value is non-null, so onCreate reads a missing key back as the
     * null default.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bannerPath?.let {
            outState.putString("bannerPath", it)
        }
        externalFile?.let {
            outState.putString("externalFile", it)
        }

    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ShowcaseBannerItemEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With TYPE_NULL no soft keyboard opens, so tapping the field works like a button that
        // starts the username picker.
        binding.showcaseServicesET.inputType = InputType.TYPE_NULL
        setTitle(R.string.showcase_edit_banner)

        // Long press copies the phone placeholder that free links may contain
        binding.showcaseFreeHintTV.setOnLongClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("Phone_Key", "%user_phone_value%")
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip)
                toast(R.string.showcase_link_free_hint_toast)

            }
            true
        }

        // Clearing the image only resets the in-memory fields and the preview; the row stays
        // unchanged until it is saved.
        binding.showcaseDeleteIB.setOnClickListener {
            val builder = MaterialAlertDialogBuilder(
                requireContext()
            )
            builder.setTitle(R.string.showcase_alert_delete_image)
            builder.setPositiveButton(R.string.dialog_yes) { _, _ ->
                binding.showcaseImageIV.setImageDrawable(null)
                imageId = null
                accessHash = null
                fileName = null
                fileSize = null

                gone(binding.showcaseDeleteIB)
                visible(binding.showcaseHolderIV)
            }
            builder.setNegativeButton(R.string.dialog_no) { _, _ ->
            }
            builder.show()
        }

        // The row id defaults to 0 and the ratio to 1.0 when the host activity does not pass these
        // extras.
        val itemId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        imageRatio = requireActivity().intent.getDoubleExtra("PARAM_2", 1.0)

        val rowItemRef = viewModel.getRowItemById(requirePeer(), itemId)

        // Each non-null emission rebinds the whole form, so a later update to the row overwrites
        // any edits made on screen; a null emission leaves the form as it is.
        rowItemRef.observe(viewLifecycleOwner) { model: RowItemModel? ->
            if (model != null) {
                rowItemModel = model

                // Keeps the roles whose id appears in the row's roleIds; for example, roles with
                // ids 1, 2 and 3 and roleIds [2] give one chip, and a null roleIds gives no chips.
                val currentList = roleIds.filter {
                    model.roleIds?.contains(it.id) == true
                }

                bindSelectedRoles(currentList)

                // The click listeners are installed only once a row exists, so the pickers cannot
                // be opened before the row has loaded.
                binding.showcaseServicesIB.setOnClickListener {
                    startActivityForResult(
                        ShowcaseIntents.openSettingsPickUsername(requirePeer(), requireActivity()),
                        PICK_USERNAME
                    )
                }
                binding.showcaseServicesET.setOnClickListener {
                    startActivityForResult(
                        ShowcaseIntents.openSettingsPickUsername(requirePeer(), requireActivity()),
                        PICK_USERNAME
                    )
                }

                binding.showcaseImageFL.setOnClickListener {
                    selectImageInputType()
                }

                binding.showcaseVideoIB.setOnClickListener {
                    startMediaIntent(MediaType.video)
                }
                binding.showcaseAudioIB.setOnClickListener {
                    startMediaIntent(MediaType.audio)
                }
                binding.showcaseFileIB.setOnClickListener {
                    startMediaIntent(MediaType.file)
                }

                // Runs on each emission, using the imageRatio already read from the intent above.
                initImageRatio()

                // An image id in the row means a banner exists: its fields are copied so that
                // saving without changes keeps it, and the delete button replaces the placeholder.
                if (model.imageId != null) {
                    imageId = model.imageId
                    accessHash = model.accessHash
                    fileName = model.fileName
                    fileSize = model.fileSize
                    binding.showcaseImageIV.bind(
                        imageId,
                        accessHash,
                        fileName,
                        fileSize,
                        requirePeer(),
                        false
                    )
                    gone(binding.showcaseHolderIV)
                    visible(binding.showcaseDeleteIB)
                } else {
                    gone(binding.showcaseDeleteIB)
                    visible(binding.showcaseHolderIV)
                }

                // Target types are checked in a fixed order: contact, phone URL, other URL, live
                // stream, nested showcase, media, then text. Only the first match is selected, so
                // a row with both a uid and a url shows as a contact. callOnClick runs the
                // listeners installed by initLinkRadioGroup, which check the radio and show its
                // input.
                if (model.uid != null) {
                    val peer = Peer.fromUniqueId(model.uid!!)

                    // Private peers show the user's full name and groups show the group name; for
                    // other peer types the field keeps its text.
                    if (peer.peerType == PeerType.PRIVATE) {
                        val user = ActorSDKMessenger.users().get(peer.peerId)
                        binding.showcaseServicesET.setText(user.completeName.get())
                    } else if (peer.peerType == PeerType.GROUP) {
                        val user = ActorSDKMessenger.groups().get(peer.peerId)
                        binding.showcaseServicesET.setText(user.name.get())
                    }

                    binding.showcaseServicesRB.callOnClick()
                    uid = model.uid
                } else if (model.url != null && model.url!!.startsWith("tel:")) {
                    binding.showcasePhoneET.setText(model.url?.removePrefix("tel:"))
                    binding.showcasePhoneRB.callOnClick()
                } else if (model.url != null) {
                    binding.showcaseFreeET.setText(model.url)
                    binding.showcaseFreeLinkSsoCB.isChecked = model.isSSOEnabled ?: false
                    binding.showcaseFreeRB.callOnClick()
                } else if (model.liveStreamUrl != null) {
                    binding.showcaseLiveStreamET.setText(model.liveStreamUrl)
                    binding.showcaseLiveStreamRB.callOnClick()
                } else if (model.hasInternalShowcase == true){
                    binding.showcaseNestedRB.callOnClick()

                    viewLifecycleOwner.lifecycleScope.launch {
                        bindNestedTitle(model)
                    }
                } else if (model.media != null) {
                    media = model.media
                    // Each media type binds its own preview view with the stored file id and
                    // selects the matching radio; any other type leaves the form unchanged.
                    when (media!!.type) {
                        MediaType.video -> {
                            binding.showcaseVideoMV.setPhoto(requirePeer(), model.media!!.file_info.id, false, false)
                            visible(binding.showcaseVideoMV)
                            binding.showcaseVideoRB.callOnClick()
                        }
                        MediaType.audio -> {
                            bindAudioView(binding.showcaseAudioAV, model.media!!.file_info.id)
                            binding.showcaseAudioRB.callOnClick()
                        }
                        MediaType.file -> {
                            binding.showcaseFileView.setDocument(requirePeer(), model.media!!.file_info.id, false, false)
                            visible(binding.showcaseFileView)
                            binding.showcaseFileRB.callOnClick()
                        }
                        else -> {}
                    }
                } else if (model.text != null) {
                    binding.showcaseTextET.setText(model.text)
                    binding.showcaseTextRB.callOnClick()
                }
            }
        }

        // Sets the default target to the first radio. The observer's callOnClick calls later pick
        // the row's real target.
        initLinkRadioGroup()

        // The SSO checkbox is shown only when the module reports SSO as enabled; when it is hidden
        // it keeps the value set from the row.
        if (module.isSSOEnabled) visible(binding.showcaseFreeLinkSsoCB)
        else gone(binding.showcaseFreeLinkSsoCB)

        // The picker gets the current selection and all roles, and its callback rebuilds the
        // chips. When there are no roles a toast is shown instead of the picker.
        binding.showcasePositionSelectIV.setOnClickListener {
            if (roleIds.isNotEmpty()) {
                val bundle = Bundle().apply {
                    putParcelableArrayList("selectedRoleIdsKEY", selectedRoleIds)
                    putParcelableArrayList("roleIdsKEY", roleIds)
                }


                val fragment = ShowcasePickRolesFragment().apply {
                    arguments = bundle
                }

                fragment.show(
                    childFragmentManager,
                    "RolePicker"
                ) { bindSelectedRoles(it) }

            } else toast(R.string.showcase_no_rules)
        }

    }

    /**
     * Replaces the selection list, then rebuilds the flexbox from it: one bordered text chip per
     * role, with 8dp padding and 4dp margins, wrapping as the width requires.
     */
    internal fun bindSelectedRoles(selectedRoles: List<RoleModel>) {
        selectedRoleIds.clear()
        selectedRoleIds.addAll(selectedRoles)

        binding.showcaseSelectedPositionFL.removeAllViews()

        selectedRoleIds.forEach {
            val button = AppCompatTextView(requireContext())

            button.text = it.name
            button.setPadding(Screen.dp(8f), Screen.dp(8f), Screen.dp(8f), Screen.dp(8f))
            button.background = AppCompatResources.getDrawable(
                button.context,
                R.drawable.rounded_24dp_bg_border_grey
            )

            val params = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(
                    Screen.dp(4f),
                    Screen.dp(4f),
                    Screen.dp(4f),
                    Screen.dp(4f)
                )
            }
            binding.showcaseSelectedPositionFL.addView(
                button,
                params
            )
        }
    }

    /**
     * Offers two choices in a bottom sheet; the callback's last argument is the item index in the
     * order added, 0 for camera and 1 for gallery.
     */
    private fun selectImageInputType() {
        val menu = ContextMenu(
            binding.root.context,
            ActorStyle.getPrimaryColor(binding.root.context)
        )
        menu.addItem(
            R.string.showcase_input_camera,
            R.drawable.ic_camera
        )
        menu.addItem(
            R.string.showcase_input_gallery,
            R.drawable.ic_gallery
        )
        menu.showBottomSheet { _, _, _, l ->
            if (l == 0L) {
                // The capture path is chosen before the permission check, so startCamera can use
                // it after the permission screen returns. A null path means no external storage,
                // and the user gets a toast.
                this.externalFile = Files.getExternalTempFile("capture", "jpg")
                if (this.externalFile == null) {
                    Toast.makeText(context, R.string.toast_no_sdcard, Toast.LENGTH_LONG)
                        .show()
                } else if (!PermissionDisclosureActivity.hasCameraPermission(
                        context
                    )
                ) {
                    Log.d("Permissions", "camera - no permission :c")
                    val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION
                    cameraPermissionLauncher.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(), null
                        )
                    )
                } else {
                    startCamera()
                }
                menu.closeMenu()
            } else if (l == 1L) {
                // Without read/write permission the disclosure screen is opened through
                // galleryPermissionLauncher, which opens the gallery if the permission was
                // granted.
                if (!PermissionDisclosureActivity.hasReadWritePermission(
                        context
                    )
                ) {
                    val list = PermissionDisclosureActivity.READ_WRITE_PERMISSION
                    galleryPermissionLauncher.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            list.toTypedArray(), list.toTypedArray(), list.toTypedArray()
                        )
                    )
                } else {
                    startGalleryIntent()
                }
                menu.closeMenu()
            }
        }
    }

    private fun startCamera() {
        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(
                Intent("android.media.action.IMAGE_CAPTURE")
                    .putExtra(
                        "output",
                        FileProvider.getUriForFile(
                            requireContext(),
                            requireActivity().packageName + ".provider",
                            File(externalFile!!)
                        )
                    )
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                REQUEST_PHOTO
            )
        } else {
            startActivityForResult(
                Intent("android.media.action.IMAGE_CAPTURE")
                    .putExtra(
                        "output",
                        Uri.fromFile(File(externalFile!!))
                    ), REQUEST_PHOTO
            )
        }
    }

    /**
     * Picks any image type with GET_CONTENT; the result comes back as GALLERY_PICKER.
     */
    private fun startGalleryIntent() {
        if (rowItemModel != null) {
            val intent = Intent("android.intent.action.GET_CONTENT")
            intent.type = "image/*"
            startActivityForResult(intent, GALLERY_PICKER)
        }
    }

    private fun startMediaIntent(mediaType: MediaType) {
        if (!PermissionDisclosureActivity.hasReadWritePermission(
                context
            )
        ) {
            val list = PermissionDisclosureActivity.READ_WRITE_PERMISSION
            startActivity(
                PermissionDisclosureActivity.launch(
                    requireContext(),
                    list.toTypedArray(), list.toTypedArray(), list.toTypedArray()
                )
            )
        } else {
            val intent = Intent("android.intent.action.GET_CONTENT")
            intent.type =
                when(mediaType) {
                    MediaType.video -> "video/*"
                    MediaType.audio -> "audio/*"
                    MediaType.file -> "*/*"
                }
            startActivityForResult(
                intent,
                when(mediaType) {
                    MediaType.video -> VIDEO_PICKER
                    MediaType.audio -> AUDIO_PICKER
                    MediaType.file -> FILE_PICKER
                }
            )
        }
    }

    /**
     * The radios, choices and holders arrays are parallel: index i in each refers to the same
     * target type, so adding a target means adding to all three at the same position. Tapping a
     * radio or its surrounding layout selects the same index.
     */
    private fun initLinkRadioGroup() {
        val radios = arrayOf<RadioButton>(
            binding.showcaseServicesRB,
            binding.showcaseFreeRB,
            binding.showcaseLiveStreamRB,
            binding.showcaseNestedRB,
            binding.showcasePhoneRB,
            binding.showcaseVideoRB,
            binding.showcaseAudioRB,
            binding.showcaseFileRB,
            binding.showcaseTextRB
        )

        val choices = arrayOf(
            binding.showcaseServicesCL,
            binding.showcaseFreeCL,
            binding.showcaseLiveStreamCL,
            binding.showcaseNestedCL,
            binding.showcasePhoneCL,
            binding.showcaseVideoCL,
            binding.showcaseAudioCL,
            binding.showcaseFileCL,
            binding.showcaseTextCL
        )

        val holders = arrayOf<View>(
            binding.showcaseServicesFL,
            binding.showcaseFreeTIL,
            binding.showcaseLiveStreamTIL,
            binding.showcaseNestedTIL,
            binding.showcasePhoneTIL,
            binding.showcaseVideoLL,
            binding.showcaseAudioLL,
            binding.showcaseFileLL,
            binding.showcaseTextTIL
        )

        for (i in radios.indices) {
            radios[i].setOnClickListener {
                selectRadio(radios, holders, i)
            }
        }

        for (i in choices.indices) {
            choices[i].setOnClickListener {
                selectRadio(radios, holders, i)
            }
        }

        selectRadio(radios, holders, 0)
    }

    /**
     * Acts as a single-choice group by hand: it unchecks every radio, checks radios[i], hides
     * every holder and shows holders[i]. For example, i = 4 leaves only the phone input visible.
     */
    private fun selectRadio(
        radios: Array<RadioButton>,
        holders: Array<View>,
        i: Int
    ) {

        for (r in radios) r.isChecked = false
        radios[i].isChecked = true

        for (h in holders) {
            gone(h)
        }
        visible(holders[i])
    }

    /**
     * Sets the frame width as a fraction of the parent and derives the height from the width
     * ("H,"). With ratio 0.5 on a 300dp parent, the width is 200dp and the 2:1 ratio gives a
     * height of 100dp. A ratio that matches no branch leaves the layout params unchanged. The
     * comparisons are exact, so only these exact double values match; 0.3333333333333333 is what
     * 1.0/3 gives.
     */
    private fun initImageRatio() {
        val params = binding.showcaseImageFL.layoutParams as ConstraintLayout.LayoutParams

        // rule 1:1 // 1:1
        if (imageRatio == 1.0) {
            params.matchConstraintPercentWidth = 0.66666667f
            params.dimensionRatio = "H, 1:1"
        }
        // rule 2:1 // 1:2
        else if (imageRatio == 0.5) {
            params.matchConstraintPercentWidth = 0.66666667f
            params.dimensionRatio = "H, 2:1"
        }
        // rule 3:1 // 1:3
        else if (imageRatio == 0.3333333333333333) {
            params.matchConstraintPercentWidth = 1.0f
            params.dimensionRatio = "H, 3:1"
        }
        // rule 4:1 // 1:4
        else if (imageRatio == 0.25) {
            params.matchConstraintPercentWidth = 1.0f
            params.dimensionRatio = "H, 4:1"
        }
        // rule 5:1 // 1:5
        else if (imageRatio == 0.2) {
            params.matchConstraintPercentWidth = 1.0f
            params.dimensionRatio = "H, 5:1"
        }
        // rule 3:4 // 4:3
        else if (imageRatio == 1.3333333333333333) {
            params.matchConstraintPercentWidth = 1.0f
            params.dimensionRatio = "H, 3:4"
        }
        // rule 1:2 // 2:1
        else if (imageRatio == 2.0) {
            params.matchConstraintPercentWidth = 0.5f
            params.dimensionRatio = "H, 1:2"
        }
        // rule 1:3 // 3:1
        else if (imageRatio == 3.0) {
            params.matchConstraintPercentWidth = 0.33333334f
            params.dimensionRatio = "H, 1:3"
        }

        binding.showcaseImageFL.layoutParams = params
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker or crop leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PICK_USERNAME -> {
                    // The picker returns the chosen peer's unique id under the result key, and the
                    // display name is resolved the same way as when the row loads.
                    uid = data?.getLongExtra("result", 0L)!!
                    if (uid != null) {
                        val peer = Peer.fromUniqueId(uid!!)

                        if (peer.peerType == PeerType.PRIVATE) {
                            val user = ActorSDKMessenger.users().get(peer.peerId)
                            binding.showcaseServicesET.setText(user.completeName.get())
                        } else if (peer.peerType == PeerType.GROUP) {
                            val user = ActorSDKMessenger.groups().get(peer.peerId)
                            binding.showcaseServicesET.setText(user.name.get())
                        }
                    }
                }
                // The camera photo in externalFile is cropped into a new internal temp file; the
                // crop result comes back as UCrop.REQUEST_CROP, and bannerPath is saved in the
                // instance state so that handling can still find it.
                REQUEST_PHOTO -> {
                    bannerPath = Files.getInternalTempFile("banner", ".jpg")
                    val source = Uri.fromFile(File(externalFile!!))
                    val destination = Uri.fromFile(File(bannerPath!!))

                    UCrop.of(source, destination)
                        .withOptions(getCropOptions())
                        .start(requireContext(), this)
                }
                GALLERY_PICKER -> {
                    val selectedImage = data?.data

                    if (selectedImage != null) {
                        val contentResolver = requireContext().contentResolver

                        val mime = MimeTypeMap.getSingleton()
                        // The extension is derived from the content resolver's MIME type, for
                        // example image/gif gives gif. An unknown type gives null and goes to the
                        // crop path.
                        val postfix = mime.getExtensionFromMimeType(contentResolver.getType(selectedImage))

                        when (postfix) {
                            // Vector and animated images are uploaded as they are, without cropping
                            "svg" -> {
                                // A null path means no external storage: the user gets a toast and
                                // onActivityResult returns.
                                bannerPath = Files.getExternalTempFile("banner", "svg")
                                if (bannerPath == null) { toast(R.string.toast_no_sdcard); return }

                                // Copying runs on the IO dispatcher, then a Main launch returns to
                                // the UI thread, because uploadPic's callbacks update views.
                                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                    val tempFile = File(bannerPath!!)
                                    tempFile.createNewFile()
                                    IOUtils.copy(selectedImage, tempFile, requireContext())

                                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                        uploadPic(bannerPath!!, "svg")
                                    }
                                }
                            }
                            "gif" -> {
                                bannerPath = Files.getExternalTempFile("banner", "gif")
                                if (bannerPath == null) { toast(R.string.toast_no_sdcard); return }

                                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                    val tempFile = File(bannerPath!!)
                                    tempFile.createNewFile()
                                    IOUtils.copy(selectedImage, tempFile, requireContext())

                                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                        uploadPic(bannerPath!!, "gif")
                                    }
                                }
                            }
                            else -> {
                                // Other image types go through UCrop with the banner's aspect
                                // ratio and are uploaded once REQUEST_CROP comes back.
                                bannerPath = Files.getInternalTempFile("banner", "jpg")

                                UCrop.of(selectedImage, Uri.fromFile(File(bannerPath!!)))
                                    .withOptions(getCropOptions())
                                    .start(requireContext(), this)
                            }
                        }
                    }
                }
                // The cropped output was written to bannerPath, and converting it to a file URI
                // and back gives that path, which is uploaded as a jpg.
                UCrop.REQUEST_CROP -> {
                    bannerPath?.let { bannerPath ->
                        val resultUri = Uri.fromFile(File(bannerPath)).path

                        if (resultUri != null) uploadPic(resultUri, "jpg")
                    }
                }
                // The extension comes from the MIME type, and the content is copied on the IO
                // dispatcher before uploadMedia is called on the main thread.
                VIDEO_PICKER -> {
                    val selectedFile = data?.data

                    if (selectedFile != null) {
                        val contentResolver = requireContext().contentResolver

                        val mime = MimeTypeMap.getSingleton()
                        val postfix = mime.getExtensionFromMimeType(contentResolver.getType(selectedFile))

                        bannerPath = Files.getExternalTempFile("banner", postfix)
                        if (bannerPath == null) { toast(R.string.toast_no_sdcard); return }

                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            val tempFile = File(bannerPath!!)
                            tempFile.createNewFile()
                            IOUtils.copy(selectedFile, tempFile, requireContext())

                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                uploadMedia(tempFile, MediaType.video)
                            }
                        }
                    }
                }
                AUDIO_PICKER -> {
                    val selectedFile = data?.data

                    if (selectedFile != null) {
                        val contentResolver = requireContext().contentResolver

                        val mime = MimeTypeMap.getSingleton()
                        val postfix = mime.getExtensionFromMimeType(contentResolver.getType(selectedFile))
                        // The audio and file branches name the temp file after the picked
                        // document's display name when the resolver provides one, otherwise
                        // banner, so the uploaded file keeps a readable name.
                        val fileName = selectedFile.retrieveFileName(contentResolver) ?: "banner"

                        bannerPath = Files.getExternalTempFile(fileName, postfix)
                        if (bannerPath == null) { toast(R.string.toast_no_sdcard); return }

                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            val tempFile = File(bannerPath!!)
                            tempFile.createNewFile()
                            IOUtils.copy(selectedFile, tempFile, requireContext())

                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                uploadMedia(tempFile, MediaType.audio)
                            }
                        }
                    }
                }
                FILE_PICKER -> {
                    val selectedFile = data?.data

                    if (selectedFile != null) {
                        val contentResolver = requireContext().contentResolver

                        val mime = MimeTypeMap.getSingleton()
                        val postfix = mime.getExtensionFromMimeType(contentResolver.getType(selectedFile))
                        val fileName = selectedFile.retrieveFileName(contentResolver) ?: "banner"

                        bannerPath = Files.getExternalTempFile(fileName, postfix)
                        if (bannerPath == null) { toast(R.string.toast_no_sdcard); return }

                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            val tempFile = File(bannerPath!!)
                            tempFile.createNewFile()
                            IOUtils.copy(selectedFile, tempFile, requireContext())

                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                uploadMedia(tempFile, MediaType.file)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both launchers are registered as property initializers, which meets the Activity Result
     * API's rule that registration must happen before the fragment is started. The result itself
     * is ignored; the permission is checked again and the flow goes on only if it was granted.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _: ActivityResult? ->
        if (PermissionDisclosureActivity.hasCameraPermission(context)) {
            startCamera()
        }
    }

    private val galleryPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _: ActivityResult? ->
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            startGalleryIntent()
        }
    }


    /**
     * Sets the crop aspect ratio to 1 by imageRatio, both as the starting ratio and as the only
     * preset at index 0, and saves the output as JPEG.
     */
    private fun getCropOptions(): UCrop.Options {
        val options = UCrop.Options()
        options.setToolbarTitle(requireContext().getString(R.string.crop_image))
        options.setToolbarColor(-0x1000000)
        options.setToolbarWidgetColor(-0x1)
        options.setActiveControlsWidgetColor(ActorStyle.getPrimaryColor(context))
        options.setStatusBarColor(-0x1000000)
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        // For example, imageRatio 0.25 gives a 1:0.25 box, which is 4:1 wide, the same shape
        // initImageRatio gives the preview.
        options.withAspectRatio(1f, imageRatio.toFloat())
        options.setAspectRatioOptions(
            0, AspectRatio(
                null,
                1f, imageRatio.toFloat()
            )
        )
        return options
    }

    /**
     * The shared entity form menu is inflated with edit and delete hidden; selecting the next item
     * opens the save dialog.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.edit).isVisible = false
        menu.findItem(R.id.delete).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A new random id links the upload callback to this upload. A blank path shows an error toast.
     * Gif and svg files are sent unchanged; other formats are decoded, saved again to a new
     * external temp file, and that file is uploaded. If decoding or getting the temp file gives
     * null, the method returns with no message.
     */
    internal fun uploadPic(path: String, postfix: String) {
        val rid = RandomUtils.nextRid()
        if (path.isBlank()) {
            toast(R.string.showcase_banner_image_error)
            return
        }

        var file: File
        if (postfix == "gif" || postfix == "svg") {
            file = File(path)
        } else {
            val bmp = ImageHelper.loadOptimizedHQ(path) ?: return
            val tempFile = Files.getExternalTempFile("image", postfix) ?: return
            ImageHelper.save(bmp, tempFile, postfix)
            file = File(tempFile)
        }

        // The callback is bound before uploadFile starts, so onUploaded can resolve the promise
        // with the file id and access hash. A FILE_SIZE_ERROR result fails the promise instead.
        this.execute(Promise<Pair<Long, Long>> { resolver ->
            if (file.exists()) {
                ActorSDKMessenger.messenger().bindRawUploadFile(rid, object : UploadFileCallback {
                    override fun onNotUploading() {
                    }

                    override fun onUploading(progress: Float) {
                    }

                    override fun onUploaded(fileId: Long, accessHash: Long) {
                        resolver.result(Pair(fileId, accessHash))
                    }
                })
                val result = ActorSDKMessenger.messenger().uploadFile(rid, file.path, file.name)
                if (!result.isSuccess && result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                    resolver.tryError(AndroidMessenger.FileSizeLimitException())
                }
            }
        }).then {
            // On success the new image fields replace the old ones, and the preview is loaded from
            // the local file rather than downloaded.
            imageId = it.first
            accessHash = it.second
            fileName = file.name
            fileSize = file.length()
            binding.showcaseImageIV.load(file)
            visible(binding.showcaseImageIV)
            visible(binding.showcaseDeleteIB)
            gone(binding.showcaseHolderIV)
        }.failure {
            // Only the file size error is shown to the user; any other failure leaves the form
            // unchanged with no message.
            if (it is AndroidMessenger.FileSizeLimitException) {
                toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
            }
        }
    }

    /**
     * Uploads the picked media the same way as uploadPic, keyed by a new random id. On success it
     * builds the message content and the Media value for the type, posts the content with
     * addDocMessage using the row's randomId, and later binds the preview from the uploaded file
     * id.
     */
    internal fun uploadMedia(file: File, mediaType: MediaType) {
        val rid = RandomUtils.nextRid()
        this.execute(
            Promise<Pair<Long, Long>> { resolver ->
                if (file.exists()) {
                    ActorSDKMessenger.messenger().bindRawUploadFile(rid, object : UploadFileCallback {
                        override fun onNotUploading() {
                        }

                        override fun onUploading(progress: Float) {
                        }

                        override fun onUploaded(fileId: Long, accessHash: Long) {
                            resolver.result(Pair(fileId, accessHash))
                        }
                    })
                    val result = ActorSDKMessenger.messenger().uploadFile(rid, file.path, file.name)
                    if (!result.isSuccess && result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                        resolver.tryError(AndroidMessenger.FileSizeLimitException())
                    }
                }
            }
        ).then {
            if (mediaType == MediaType.video) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(file.absolutePath)

                    // METADATA_KEY_DURATION is in milliseconds, and integer division turns it into
                    // whole seconds; for example 125400 ms gives 125.
                    val duration =
                        (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                            .toLong() / 1000).toInt()
                    val videoFrame = retriever.getFrameAtTime(0)!!

                    val w = videoFrame.width
                    val h = videoFrame.height

                    // The first frame gives the video's width and height, and a copy scaled with
                    // bounds of 90 by 90 is encoded as jpg bytes for the FastThumb preview.
                    val scaledBitmap = ImageHelper.scaleFit(videoFrame, 90, 90)

                    val fastThumb = FastThumb(
                        scaledBitmap.width,
                        scaledBitmap.height,
                        ImageHelper.save(scaledBitmap, "jpg")
                    )

                    val content = VideoContent.createRemoteVideo(
                        FileReference(
                            ApiFileLocation(it.first, it.second),
                            file.name,
                            file.length().toInt()
                        ),
                        w,
                        h,
                        duration,
                        fastThumb,
                        null,
                        null
                    )

                    // media is set only after the metadata and frame calls succeed. If any of them
                    // throws, the catch prints the error, media keeps its previous value and no
                    // preview is bound; release in finally frees the retriever either way.
                    media = Media(
                        MediaType.video,
                        FileInfo(
                            it.first,
                            it.second,
                            file.length().toInt(),
                            file.name
                        ),
                        duration,
                        w,
                        h,
                        fastThumb
                    )

                    // The message is posted before the preview is bound, because the preview is
                    // looked up by the uploaded file id.
                    addDocMessage(
                        requirePeer(),
                        content,
                        rowItemModel!!.randomId,
                        it.first
                    )

                    // The preview binding is posted to the main thread with a 100 ms delay, after
                    // addDocMessage has been called.
                    Runtime.postDelayedToMainThread({
                        binding.showcaseVideoMV.setPhoto(requirePeer(), it.first, false, false)
                        visible(binding.showcaseVideoMV)
                    }, 100L)
                } catch (t: Throwable) {
                    t.printStackTrace()
                } finally {
                    retriever.release()
                }
            } else {
                // Audio and plain files share one path: a remote document content and a Media
                // value with no duration, size or thumbnail.
                val content = DocumentContent.createRemoteDocument(
                    FileReference(
                        ApiFileLocation(it.first, it.second),
                        file.name,
                        file.length().toInt()
                    ),
                    null,
                    null
                )

                media = Media(
                    mediaType,
                    FileInfo(
                        it.first,
                        it.second,
                        file.length().toInt(),
                        file.name
                    ),
                    null,
                    null,
                    null,
                    null
                )

                addDocMessage(
                    requirePeer(),
                    content,
                    rowItemModel!!.randomId,
                    it.first
                )

                // After the 100 ms delay, audio binds the player view and file binds the document
                // view; both use the uploaded file id.
                Runtime.postDelayedToMainThread({
                    if (mediaType == MediaType.audio) {
                        bindAudioView(binding.showcaseAudioAV, it.first)
                    } else if (mediaType == MediaType.file) {
                        binding.showcaseFileView.setDocument(requirePeer(), it.first, false, false)
                        visible(binding.showcaseFileView)
                    }
                }, 100L)
            }
        }.failure {
            if (it is AndroidMessenger.FileSizeLimitException) {
                toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
            }
        }
    }

    /**
     * Binds a player for the given file id under the showcase edit tag and gives it a fixed
     * background colour.
     */
    private fun bindAudioView(audioView: AudioView, audioId: Long?) {
        audioView.setMusic(requirePeer(), audioId, false, "im.actor.sdk.controllers.media.controller.SHOWCASE_EDIT", true)
        visible(audioView)
        audioView.setStaticBackgroundColor(ActorStyle.getBackgroundVariantColor(audioView.context))
    }

    /**
     * Does nothing until the row has loaded. The row captured here is the one handed to
     * saveRowItem, which runs in the view lifecycle scope after the user confirms.
     */
    fun next() {
        val configModel = rowItemModel ?: return
        val builder = MaterialAlertDialogBuilder(
            requireContext()
        )
        builder.setTitle(R.string.dialog_save)
        builder.setPositiveButton(R.string.dialog_yes) { _, _ ->
            viewLifecycleOwner.lifecycleScope.launch {
                saveRowItem(configModel)
            }
        }
        builder.setNegativeButton(R.string.dialog_no, null)
        builder.show()
    }

    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by these
     * codes and by UCrop.REQUEST_CROP.
     */
    companion object {

        const val PICK_USERNAME = 1
        const val GALLERY_PICKER = 2
        const val REQUEST_PHOTO = 5
        const val VIDEO_PICKER = 6
        const val AUDIO_PICKER = 7
        const val FILE_PICKER = 8
    }
}
