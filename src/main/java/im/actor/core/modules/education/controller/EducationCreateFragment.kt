/*
 * Shows a bottom sheet that creates or edits one education item (a section, lesson, survey, exam
 * or form) for a peer, chosen through the fragment arguments. An itemId of zero means create mode.
 * Any other id loads the item through EducationViewModel, fills in the form and shows the delete
 * button. A spinner built from the peer's sections sets selectedSectionId, and a banner image
 * chosen through a child MediaPickerFragment is uploaded and kept as currentAvatarInfo. save()
 * turns these fields and the text inputs into either an updateItem call or one of the module's add
 * calls; the picker fragment is added in onViewCreated because every photo request looks it up by
 * its tag.
 */
package im.actor.core.modules.education.controller

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import coil.load
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.AndroidMessenger
import im.actor.core.entity.Peer
import im.actor.core.entity.PhoneBookContact
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.Form
import im.actor.core.modules.education.entity.Lesson
import im.actor.core.modules.education.entity.Section
import im.actor.core.modules.education.entity.Survey
import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.util.TransformMode
import im.actor.core.modules.education.util.bindAvatar
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.project.view.adapter.TagPickAdapter
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.activity.BottomSheetFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.tools.MediaPickerCallback
import im.actor.sdk.controllers.tools.MediaPickerFragment
import im.actor.sdk.databinding.EducationCreateFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Files
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.io.File
import kotlin.Pair

/**
 * Only cropped photos from the picker are used; every other MediaPickerCallback method is left
 * empty.
 */
class EducationCreateFragment : BottomSheetFragment<EducationCreateFragmentBinding>(),
    MediaPickerCallback {

    /**
     * Writes such as add and update go straight to this module, while reads and delete go through
     * viewModel.
     */
    private val module = messenger().educationModule
    private var tagAdapter: TagPickAdapter? = null

    /**
     * Runs when the permission disclosure activity returns. The result code is ignored and the
     * camera permission is checked again, so the camera opens only if the permission was really
     * granted.
     */
    private val requestCameraStoragePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasCameraPermission(context)) {
            findPicker()?.requestPhoto(true, 2f, 1f)
        }
    }

    /**
     * Follows the same pattern as the camera launcher, but checks storage access and opens the
     * gallery-only picker.
     */
    private val requestStoragePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            findPicker()?.requestGalleryImageOnly(true, 2f, 1f)
        }
    }

    lateinit var viewModel: EducationViewModel
    lateinit var peer: Peer
    /**
     * Zero means create mode. It is also what getLong returns when the argument is missing.
     */
    var itemId = 0L
    /**
     * Type key read by getItemTypeName, getItemTypeDesc and save: "section", "lesson", "survey",
     * "exam" or "form". Any other value gets empty labels, and save adds nothing but still
     * dismisses.
     */
    var itemType = "section"
    /**
     * Null places the item outside any section. The value comes from the arguments first and is
     * later replaced by spinner selections.
     */
    var selectedSectionId: Long? = null
    /**
     * The item's banner image. While it is null, the image dialog offers no "remove" entry.
     */
    var currentAvatarInfo: AvatarInfo? = null
    /**
     * Set only in edit mode, after loading. In edit mode, save() does nothing while this is null.
     */
    var currentEditItem: ItemModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(EducationViewModel::class.java)
        // The peer is rebuilt from its unique id, so the caller must put "peerId" in the
        // arguments.
        peer = Peer.fromUniqueId(requireArguments().getLong("peerId"))
        itemId = requireArguments().getLong("itemId")
        itemType = requireArguments().getString("itemType","section")
        // The containsKey check is needed because getLong returns 0 for a missing key, and 0 would
        // be taken as a real section id.
        if (requireArguments().containsKey("sectionId"))
            selectedSectionId = requireArguments().getLong("sectionId")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Selected tag ids are written only when a tag adapter exists; with no adapter, nothing is
        // stored.
        tagAdapter?.selectedTags?.let {
            outState.putLongArray("selectedTagIds", it.toLongArray())
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EducationCreateFragmentBinding {
        return EducationCreateFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // commitNow adds the picker at once, so findPicker() can find it by the tag "picker" as
        // soon as this method returns.
        childFragmentManager
            .beginTransaction()
            .add(MediaPickerFragment(), "picker")
            .commitNow()

        binding.educationEditItemTypeTitleTV.typeface = Fonts.bold()
        binding.educationEditItemSectionTV.typeface = Fonts.bold()

        // A third "remove" entry is added only when a banner exists, so case 2 in the handler
        // below can only be reached then.
        binding.educationEditItemSectionBannerIV.setOnClickListener {
            var items = arrayOf(
                getString(R.string.pick_photo_camera),
                getString(R.string.pick_photo_gallery)
            )
            if (currentAvatarInfo != null) {
                items = arrayOf(
                    getString(R.string.pick_photo_camera),
                    getString(R.string.pick_photo_gallery),
                    getString(R.string.pick_photo_remove)
                )
            }
            MaterialAlertDialogBuilder(requireActivity())
                .setItems(items) { _: android.content.DialogInterface?, i: Int ->
                    when (i) {
                        0 -> {
                            // Without the permission, this opens the disclosure screen, and the
                            // photo request continues in the requestCameraStoragePermission
                            // callback.
                            if (!PermissionDisclosureActivity.hasCameraPermission(context)) {
                                PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
                                    .let { permissions ->
                                        requestCameraStoragePermission.launch(
                                            PermissionDisclosureActivity.launch(
                                                requireContext(),
                                                permissions,
                                                permissions,
                                                null
                                            )
                                        )
                                    }
                            } else {
                                findPicker()?.requestPhoto(true, 2f, 1f)
                            }
                        }
                        1 -> {
                            // Same flow for the gallery: without storage permission, the request
                            // continues in the requestStoragePermission callback.
                            if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                                PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                                    .let { permissions ->
                                        requestStoragePermission.launch(
                                            PermissionDisclosureActivity.launch(
                                                requireContext(),
                                                permissions,
                                                permissions,
                                                permissions
                                            )
                                        )
                                    }
                            } else {
                                findPicker()?.requestGalleryImageOnly(
                                    true,
                                    2f,
                                    1f,
                                )
                            }
                        }
                        2 -> {
                            // This only clears local state and shows the placeholder icon. The
                            // change is kept only if save() runs afterward.
                            currentAvatarInfo = null
                            binding.educationEditItemSectionBannerIV.apply {
                                scaleType = ImageView.ScaleType.CENTER
                                load(R.drawable.ic_gallery)
                            }
                        }
                    }
                }.showSafe()
        }

        // Sections load asynchronously, so both the spinner and the edit-mode prefill wait for
        // them inside this coroutine.
        lifecycleScope.launchWhenCreated {
            val sections = viewModel.getSections(peer)
            // Spinner entries are "without section" at position 0, followed by the section titles
            // in list order. For example, sections [A, B] give [none, A, B].
            val sectionTitles = arrayListOf(getString(R.string.education_without_section))
            sectionTitles.addAll(sections.map { it.title })
            val adapter = ArrayAdapter(
                requireContext(),
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                sectionTitles
            )
            binding.educationEditItemSectionSP.also {
                it.adapter = adapter
                it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Position 0 is the "without section" entry
                        selectedSectionId = if (position == 0) {
                            null
                        } else {
                            // Position 2 with sections [A, B] becomes sections[1], which is B,
                            // because of the one-entry offset.
                            sections[position - 1].randomId
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
            }
            // Delete stays hidden in create mode and is shown only after an edit item has loaded.
            binding.educationEditItemDeleteIV.gone()
            if (itemId != 0L) {
                // The prefill runs only after the sections are known, because the spinner position
                // depends on them.
                lifecycleScope.launchWhenStarted {
                    currentEditItem = viewModel.getItem(peer, itemId)
                    // If the item cannot be found, the whole host activity is finished, not only
                    // this sheet.
                    if (currentEditItem == null) {
                        getBaseActivity()?.finish()
                        return@launchWhenStarted
                    }
                    binding.educationEditItemDeleteIV.visible()
                    // The loaded item's type replaces the argument value. Later save and delete
                    // labels use this value.
                    itemType = currentEditItem!!.type
                    binding.educationEditItemTitleET.setText(currentEditItem!!.title)
                    binding.educationEditItemDescET.setText(currentEditItem!!.description)
                    currentAvatarInfo = currentEditItem!!.avatarInfo
                    currentAvatarInfo?.let {
                        binding.educationEditItemSectionBannerIV.apply {
                            bindAvatar(
                                it.avatar_id,
                                it.avatar_hash,
                                it.avatar_name,
                                it.avatar_size,
                                false,
                                TransformMode.Rounded
                            )
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                    }
                    // Uses the same offset as onItemSelected: a section found at index i is at
                    // spinner position i+1. A null section id, or one missing from the list, falls
                    // back to position 0.
                    if (currentEditItem!!.sectionId != null) {
                        val index = sections.indexOfFirst {
                            it.randomId == currentEditItem!!.sectionId
                        }
                        if(index != -1){
                            binding.educationEditItemSectionSP.setSelection(index+1)
                        }else{
                            binding.educationEditItemSectionSP.setSelection(0)
                        }
                    } else {
                        binding.educationEditItemSectionSP.setSelection(0)
                    }

                }
            }

        }

        // The header and the layout below use itemType as set from the arguments, because the
        // edit-mode load has not finished yet at this point.
        binding.educationEditItemTypeTitleTV.text = getItemTypeName(itemType)
        binding.educationEditItemTypeDescTV.text = getItemTypeDesc(itemType)
        // Sections get a banner but no parent-section picker. All other types get the picker and
        // no banner.
        if (itemType == "section"){
            binding.educationEditItemSectionLL.gone()
            binding.educationEditItemSectionBannerCL.visible()
        }else{
            // When a new item is created inside a section given in the arguments, the picker is
            // hidden and selectedSectionId keeps that argument value.
            if(itemId == 0L && selectedSectionId != null){
                binding.educationEditItemSectionLL.gone()
            }else{
                binding.educationEditItemSectionLL.visible()
            }
            binding.educationEditItemSectionBannerCL.gone()
        }

        binding.educationEditItemDoneIV.setOnClickListener {
            save()
        }

        binding.educationEditItemDeleteIV.setOnClickListener {
            delete()
        }

    }

    private fun delete(){
        // The message is filled with the type name and the item title. The title is null if the
        // item never loaded.
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(
                getString(
                    R.string.alert_delete_group_title,
                    getItemTypeName(itemType),
                    currentEditItem?.title
                )
            )
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                viewModel.deleteSectionAndChildren(peer,itemId)
                dismiss()
            }.show()
    }

    /**
     * Maps a type key to its subtitle; unknown keys give an empty string. "form" uses the same
     * string here as for its name.
     */
    private fun getItemTypeDesc(itemType: String): String {
        return when (itemType) {
            "lesson" -> {
                getString(R.string.education_lesson_desc)
            }
            "survey" -> {
                getString(R.string.education_survey_desc)
            }
            "exam" -> {
                getString(R.string.education_exam_desc)
            }
            "form" -> {
                getString(R.string.form)
            }
            "section" -> {
                getString(R.string.education_section_desc)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Maps a type key to its display name, used in the header and in the delete confirmation.
     */
    private fun getItemTypeName(itemType: String): String {
        return when (itemType) {
            "lesson" -> {
                getString(R.string.education_lesson)
            }
            "survey" -> {
                getString(R.string.education_survey)
            }
            "exam" -> {
                getString(R.string.education_exam)
            }
            "form" -> {
                getString(R.string.form)
            }
            "section" -> {
                getString(R.string.education_section)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Returns null before the picker is added in onViewCreated. Callers use a safe call, so a
     * request made then is dropped silently.
     */
    private fun findPicker(): MediaPickerFragment? {
        return childFragmentManager.findFragmentByTag("picker") as MediaPickerFragment?
    }

    /**
     * Returns null when the fragment is detached or the host is not a BaseActivity. In those cases
     * uploadPic uploads nothing, and an item that is not found does not finish the host.
     */
    fun getBaseActivity(): BaseActivity? {
        return if (activity != null && requireActivity() is BaseActivity) {
            requireActivity() as BaseActivity
        } else {
            null
        }
    }

    /**
     * Uncropped picks are ignored; the banner is set only from onPhotoCropped.
     */
    override fun onPhotoPicked(path: String) {}


    override fun onPhotoCropped(path: String) {
        uploadPic(path)
    }

    /**
     * Prepares the image file, uploads it under a random id through a Promise run by the host
     * activity, then stores the returned file id and access hash as currentAvatarInfo and shows
     * the image.
     */
    private fun uploadPic(path: String, postfix: String = "jpg") {
        val rnd = RandomUtils.nextRid()
        var file: File
        // A blank path uploads nothing and shows the banner error toast instead.
        if (path.isNotBlank()) {
            // GIFs are uploaded as they are. Other images are re-encoded by ImageHelper into a
            // temp file with the given postfix, and the method returns silently if loading or
            // creating the temp file fails.
            if (postfix == "gif") {
                file = File(path)
            } else {
                val jpgData = ImageHelper.loadOptimizedHQ(path) ?: return
                val tempName = Files.getExternalTempFile("image", postfix) ?: return
                ImageHelper.save(jpgData, tempName, postfix)
                file = File(tempName)
            }
            getBaseActivity()?.let { activity ->
                activity.execute<Pair<Long, Long>>(
                    Promise { resolver ->
                        if (file.exists()) {
                            // The callback is bound to the same rnd that is later passed to
                            // uploadFile, and it is registered before the upload starts.
                            messenger().bindRawUploadFile(rnd, object : UploadFileCallback {
                                override fun onNotUploading() {
                                    // tryError is used because this callback and the result check
                                    // below can both reject the same promise.
                                    resolver.tryError(RuntimeException("Upload failed"))
                                }
                                override fun onUploading(progress: Float) {}
                                override fun onUploaded() {}
                                // The pair resolves as (fileId, accessHash), which the then block
                                // reads as first and second.
                                override fun onUploaded(fileId: Long, accessHash: Long) {
                                    resolver.result(Pair(fileId, accessHash))
                                }
                            })
                            val fileUploadResult = messenger().uploadFile(rnd, file.path, file.name)
                            // A failed upload result rejects the promise right away. Otherwise the
                            // promise waits for the bound callback to resolve it.
                            if (!fileUploadResult.isSuccess) {
                                val errorCode = fileUploadResult.errorCode
                                // Error code 1 rejects the promise as FileSizeLimitException.
                                // Other codes reject it with a generic exception.
                                if (errorCode == SendFileResult.FILE_SIZE_ERROR) {
                                    resolver.tryError(AndroidMessenger.FileSizeLimitException())
                                } else {
                                    resolver.tryError(RuntimeException("Upload failed"))
                                }
                            }
                        } else {
                            resolver.tryError(RuntimeException("File not found"))
                        }
                    }
                )?.then {
                    // Built from the uploaded ids plus the local file's length, narrowed to Int,
                    // and its name. For re-encoded images, this is the temp file.
                    currentAvatarInfo = AvatarInfo(
                        it.first, it.second,
                        file.length().toInt(), file.name
                    )
                    binding.educationEditItemSectionBannerIV.apply {
                        bindAvatar(
                            currentAvatarInfo!!.avatar_id,
                            currentAvatarInfo!!.avatar_hash,
                            currentAvatarInfo!!.avatar_name,
                            currentAvatarInfo!!.avatar_size,
                            false,
                            TransformMode.Rounded
                        )
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                }?.failure {
                    // Other failures show the generic error.
                    if (it is AndroidMessenger.FileSizeLimitException) {
                        // A size-limit failure shows the limit message from LayoutUtil instead of
                        // the generic error.
                        toast(
                            LayoutUtil.getMaxFileSizeLimitError(requireContext())
                        )
                    } else {
                        toast(R.string.error)
                    }
                }
            }
        } else {
            toast(R.string.showcase_banner_image_error)
        }
    }

    /**
     * This sheet never requests contacts, locations, files, videos or URIs, so these callbacks do
     * nothing.
     */
    override fun onContactPicked(name: String?, phones: List<String>?, emails: List<String>?, avatar: ByteArray?) {
    }
    override fun onLocationPicked(latitude: Double, longitude: Double, street: String?, place: String?) {
    }
    override fun onContactsPicked(contacts: Array<PhoneBookContact>?) {}
    override fun onFilesPicked(paths: List<String>) {}
    override fun onVideoPicked(path: String) {}
    override fun onUriPicked(uri: Uri) {}

    /**
     * Returns null for blank text so that edit mode stores no empty description. Non-blank text is
     * returned untrimmed.
     */
    private fun getEduItemDec(): String? {
        val str = binding.educationEditItemDescET.text
        return if (str != null && str.isNotBlank()) {
            str.toString()
        } else {
            null
        }
    }

    /**
     * Same rule for the title. save() has already rejected blank titles, so the non-null assertion
     * in edit mode holds.
     */
    private fun getEduItemTitle(): String? {
        val str = binding.educationEditItemTitleET.text
        return if (str != null && str.isNotBlank()) {
            str.toString()
        } else {
            null
        }
    }

    /**
     * Checks run in order: blank title, connection state, then whether the edit item has loaded.
     * Each failing check keeps the sheet open; otherwise the item is updated or created, and the
     * sheet closes.
     */
    private fun save(){
        // These trimmed copies are used for the blank check and for create mode. Edit mode reads
        // untrimmed text through the helpers instead.
        val title = binding.educationEditItemTitleET.text.toString().trim()
        val description = binding.educationEditItemDescET.text.toString().trim()

        if (title.isBlank()) {
            toast(R.string.entity_req_title)
            return
        }

        // While the connection is still being set up, saving is refused with a toast and the sheet
        // stays open.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // Nothing is saved in edit mode until the edited item has loaded.
        if (itemId != 0L && currentEditItem == null) {
            return
        }

        // Edit mode changes the loaded item in place and then passes the same object to
        // updateItem.
        if (itemId != 0L) {
            currentEditItem!!.apply {
                this.title = getEduItemTitle()!!
                this.description = getEduItemDec()
                // The sort key is reset with JavaUtil.getSortKey(0) only when the parent section
                // changes. An item that stays in its section keeps its place.
                if (this.sectionId != selectedSectionId) {
                    this.sectionId = selectedSectionId
                    this.sort_key = JavaUtil.getSortKey(0)
                }
                this.avatarInfo = currentAvatarInfo
            }
            module.updateItem(peer, currentEditItem!!)
        } else {
            // Create mode builds one entity per type. Every type except Section carries
            // selectedSectionId, and sections take no parent.
            when (itemType) {
                "lesson" -> {
                    module.addLesson(
                        peer,
                        Lesson(
                            title, description,
                            avatar_info = currentAvatarInfo, section_id = selectedSectionId
                        )
                    )
                }
                "survey" -> {
                    module.addSurvey(
                        peer,
                        Survey(
                            title, description,
                            avatar_info = currentAvatarInfo, section_id = selectedSectionId
                        )
                    )
                }
                "exam" -> {
                    module.addExam(
                        peer,
                        Exam(
                            title, description,
                            avatar_info = currentAvatarInfo, section_id = selectedSectionId
                        )
                    )
                }
                "form" -> {
                    module.addForm(
                        peer,
                        Form(
                            title, description,
                            avatar_info = currentAvatarInfo, section_id = selectedSectionId
                        )
                    )
                }
                "section" -> {
                    module.addSection(
                        peer,
                        Section(
                            title, description,
                            avatar_info = currentAvatarInfo
                        )
                    )
                }
            }
        }
        // Closes right after handing off the write, without waiting for a result. This also
        // happens when itemType matched no branch.
        dismiss()
    }


}
