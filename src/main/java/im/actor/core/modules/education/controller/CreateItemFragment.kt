/*
 * Builds the screen that creates or edits one education item (lesson, exam, form, survey or
 * section) inside the current peer. The activity intent chooses the item kind and, if it carries a
 * nonzero id, switches to edit mode. In edit mode the stored item is loaded and its values are put
 * into the form. A child MediaPickerFragment supplies a cropped photo to onPhotoCropped. The photo
 * is uploaded, and the returned file id and hash become currentAvatarInfo. The options menu either
 * builds a new entity and passes it to the module's matching add method, or, in edit mode, changes
 * the loaded ItemModel in place and sends it with updateItem. Back navigation in edit mode goes
 * through askForSave, which compares the form with the loaded item.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.AndroidMessenger
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.Form
import im.actor.core.modules.education.entity.Lesson
import im.actor.core.modules.education.entity.Section
import im.actor.core.modules.education.entity.Survey
import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.util.EducationConstants
import im.actor.core.modules.education.util.bindAvatar
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.tools.MediaPickerCallback
import im.actor.sdk.controllers.tools.MediaPickerFragment
import im.actor.sdk.databinding.EducationCreateItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Files
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.removeImage
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The messenger's education module is passed to EntityFragment, and every add, update and delete
 * call below goes through it as `module`. The fragment also receives picker results as a
 * MediaPickerCallback.
 */
class CreateItemFragment: EntityFragment<EducationModule, EducationCreateItemBinding>(
    ActorSDKMessenger.messenger().educationModule, true
), MediaPickerCallback {

    /**
     * This is the localized name of the item kind. It is put into the screen title, the field
     * hints, the section label and the delete confirmation, and it stays empty when the intent
     * holds an unknown kind.
     */
    private var typeTitle = ""
    /**
     * Set only in onViewCreated from the intent; onOptionsItemSelected reads it to decide which
     * entity to create.
     */
    private lateinit var itemType: EducationConstants.EducationItemType
    /**
     * Null means "without section": the spinner's first entry, or no selection made yet. Otherwise
     * it holds the randomId of the chosen section.
     */
    private var selectedSectionId: Long? = null

    init {
        setTitle(R.string.create_group_title)
    }

    /**
     * This is the avatar that is saved with the item. It is set by a finished upload or by the
     * loaded item, and it is cleared by the "remove" option.
     */
    var currentAvatarInfo: AvatarInfo? = null
    /**
     * Null until the edit-mode load finishes. save and askForSave depend on it, and save changes
     * this same object.
     */
    var currentEditItem: ItemModel? = null
    /**
     * Taken from the intent's PARAM_2 extra. A value of 0 means create mode, and any other value
     * is the randomId of the item to edit and to delete.
     */
    var editRandomId = 0L
    var isEditMode = false
    /**
     * Cleared for sections and unknown kinds, so that the section spinner is hidden and
     * selectedSectionId stays null.
     */
    var hasSectionSelection = true

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EducationCreateItemBinding {
        return EducationCreateItemBinding.inflate(inflater, container, false)
    }

    /**
     * Sets up the picker, the item kind, the hints and the avatar menu, and then loads the
     * sections (and the edited item) in a coroutine tied to the view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow adds the picker at once, so findPicker can find it by the "picker" tag as soon
        // as the user taps the avatar.
        childFragmentManager.beginTransaction()
            .add(MediaPickerFragment(), "picker")
            .commitNow()

        // The extra is compared with the enum ordinals one by one. For example, the extra equal to
        // SURVEY.ordinal sets the survey title and SURVEY as the type.
        val type = requireActivity().intent.getIntExtra("PARAM_1", 0)
       if (type == EducationConstants.EducationItemType.LESSON.ordinal) {
            typeTitle = getString(R.string.education_lesson)
            itemType = EducationConstants.EducationItemType.LESSON
        } else if (type == EducationConstants.EducationItemType.EXAM.ordinal) {
            typeTitle = getString(R.string.education_exam)
            itemType = EducationConstants.EducationItemType.EXAM
        } else if (type == EducationConstants.EducationItemType.FORM.ordinal) {
            typeTitle = getString(R.string.form)
            itemType = EducationConstants.EducationItemType.FORM
        } else if (type == EducationConstants.EducationItemType.SURVEY.ordinal) {
            typeTitle = getString(R.string.education_survey)
            itemType = EducationConstants.EducationItemType.SURVEY
        } else if (type == EducationConstants.EducationItemType.SECTION.ordinal) {
           typeTitle = getString(R.string.education_section)
           itemType = EducationConstants.EducationItemType.SECTION
           // Sections cannot be placed inside another section, so the spinner is turned off for
           // them.
           hasSectionSelection = false
       } else {
           hasSectionSelection = false
           typeTitle = ""
        }
        // The title set in init is replaced here with the same string resource, now formatted with
        // the item kind.
        setTitle(getString(R.string.create_group_title, typeTitle))

        // The default of 0 makes isEditMode false when the extra is missing.
        editRandomId = requireActivity().intent.getLongExtra("PARAM_2", 0)
        isEditMode = editRandomId != 0L

        binding.educationItemTitleLayout.hint = getString(R.string.education_create_hint, typeTitle)
        binding.educationItemDescLayout.hint = getString(R.string.education_create_desc_hint, typeTitle)
        binding.educationItemSectionTV.text = getString(R.string.education_create_section_hint, typeTitle)

        // The dialog indexes depend on the order of the options array: 0 is camera, 1 is gallery,
        // and 2 ("remove") exists only while an avatar is set.
        binding.educationItemAvatarIV.setOnClickListener {
            val options = if (currentAvatarInfo != null) arrayOf(
                getString(R.string.pick_photo_camera),
                getString(R.string.pick_photo_gallery),
                getString(R.string.pick_photo_remove)
            ) else arrayOf(
                getString(R.string.pick_photo_camera),
                getString(R.string.pick_photo_gallery)
            )

            MaterialAlertDialogBuilder(requireActivity())
                .setItems(options) { dialog, which ->
                    when (which) {
                        // Without camera permission, the disclosure activity is started through
                        // the launcher. Its result callback checks the permission again and then
                        // opens the camera.
                        0 -> {
                            if (!PermissionDisclosureActivity.hasCameraPermission(context)) {
                                val array = PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
                                requestCameraStoragePermission.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(),
                                        array,
                                        array,
                                        null
                                    )
                                )
                            } else {
                                findPicker()?.requestPhoto(true)
                            }
                        }

                        // This follows the same path as the camera option, but it uses the
                        // read/write permission set and opens the gallery picker for images only.
                        1 -> {
                            if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                                val array = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                                requestStoragePermission.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(),
                                        array,
                                        array,
                                        array
                                    )
                                )
                            } else {
                                findPicker()?.requestGalleryImageOnly(true)
                            }
                        }

                        // Only the local state and the image view are cleared here. The item
                        // itself changes only when save or create runs later.
                        2 -> {
                            currentAvatarInfo = null
                            binding.educationItemAvatarIV.removeImage()
                        }
                    }
                }
                .showSafe()
        }

        // Sections are read once. The same list then fills the spinner and maps spinner positions
        // and the edited item's sectionId to indexes.
        val modelView = ViewModelProvider(this).get(EducationViewModel::class.java)
        viewLifecycleOwner.lifecycleScope.launch {
            val sections = modelView.getSections(peer)
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The spinner list is the "without section" entry followed by the section titles
                // in order, so each spinner position is one higher than its index in the list.
                if (hasSectionSelection) {
                    binding.educationItemSectionSP.visible()
                    binding.educationItemSectionTV.visible()
                    val spinnerList = arrayListOf<String?>(
                        getString(R.string.education_without_section)
                    )
                    sections.forEach {
                        spinnerList.add(it.title)
                    }
                    binding.educationItemSectionSP.adapter =
                        ArrayAdapter(
                            requireContext(),
                            androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                            spinnerList
                        )

                    binding.educationItemSectionSP.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Position 0 maps to null. Any other position p maps to sections[p
                                // - 1]; for example, with sections [A, B], position 2 selects
                                // B.randomId.
                                selectedSectionId = if (position == 0) {
                                    null
                                } else {
                                    sections[position - 1].randomId
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                                // ничего не выбрано
                            }
                        }

                } else {
                    binding.educationItemSectionSP.gone()
                    binding.educationItemSectionTV.gone()
                }
            }

            // The stored item is loaded on the main thread, and then its title, description,
            // avatar and section are copied into the form.
            if (isEditMode) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    currentEditItem = modelView.getItem(peer,editRandomId)
                    // If there is no item for editRandomId, the screen closes instead of showing
                    // an empty form.
                    if (currentEditItem == null) {
                        finishActivity()
                        return@launch
                    }
                    // Keeping the loaded avatar here means that save writes it back unchanged
                    // unless the user replaces or removes it.
                    currentAvatarInfo = currentEditItem!!.avatarInfo

                    currentEditItem!!.avatarInfo?.let {
                        binding.educationItemAvatarIV.bindAvatar(
                            it.avatar_id,
                            it.avatar_hash,
                            it.avatar_name,
                            it.avatar_size,
                            false
                        )
                    }

                    binding.educationItemTitleET.setText(currentEditItem!!.title)
                    binding.educationItemDescET.setText(currentEditItem!!.description)

                    setTitle(
                        LayoutUtil.addLangMarker(
                            getString(R.string.education_edit, currentEditItem!!.title)
                        )
                    )

                    // With sections [A, B, C] and an item in B, indexFirst gives 1 and the spinner
                    // selects 2. A sectionId that is not in the list, or a null one, selects
                    // "without section".
                    val sectionId = currentEditItem!!.sectionId

                    if (sectionId != null) {
                        val index = sections.indexOfFirst { it.randomId == sectionId }
                        if (index != -1) {
                            binding.educationItemSectionSP.setSelection(index + 1) // +1, т.к. "Без раздела"
                        } else {
                            binding.educationItemSectionSP.setSelection(0)
                        }
                    } else {
                        binding.educationItemSectionSP.setSelection(0)
                    }
                }
            }
        }
    }

    /**
     * Returns null if the picker is not attached, so the callers use safe calls.
     */
    private fun findPicker(): MediaPickerFragment? {
        return childFragmentManager.findFragmentByTag("picker") as MediaPickerFragment?
    }

    /**
     * The picker calls this after cropping, and the path it passes may be null or blank.
     */
    override fun onPhotoCropped(path: String?) {
        uploadPic(path)
    }

    /**
     * The file is uploaded as raw data and then shown as the avatar. Apart from GIFs, every image
     * is first decoded and saved again to a temporary file in the given format.
     */
    private fun uploadPic(path: String?, postfix: String = "jpg") {
        // This id links the upload callback bound below with the uploadFile call that uses the
        // same id.
        val rndFileId = RandomUtils.nextRid()
        if (path == null || path.isBlank()) {
            toast(R.string.showcase_banner_image_error)
            return
        }

        val file: File
        // A GIF is uploaded from its own path, because decoding it to a bitmap would not keep its
        // animation.
        if (postfix == "gif") {
            file = File(path)
        } else {
            // The method returns without any toast when the image cannot be decoded or no
            // temporary file can be made.
            val bitmap = ImageHelper.loadOptimizedHQ(path) ?: return
            val tmpFile = Files.getExternalTempFile("image", postfix)
            if (tmpFile == null) return
            ImageHelper.save(bitmap, tmpFile, postfix)
            file = File(tmpFile)
        }

        // The promise resolves with the server file id and access hash. Then builds the avatar
        // from them, and failure shows a toast chosen by the error type.
        execute(Promise<Pair<Long, Long>> { resolver ->
            if (!file.exists()) {
                resolver.tryError(RuntimeException())
                return@Promise
            }

            // The callback is bound before uploadFile starts, so the onUploaded(fileId,
            // accessHash) result is not missed. onNotUploading rejects the promise.
            ActorSDKMessenger.messenger()
                .bindRawUploadFile(rndFileId, object : UploadFileCallback {
                    override fun onUploaded(fileId: Long, accessHash: Long) {
                        resolver.result(Pair<Long, Long>(fileId, accessHash))
                    }

                    override fun onUploading(progress: Float) {}
                    override fun onUploaded() {}
                    override fun onNotUploading() {
                        resolver.tryError(RuntimeException())
                    }
                })

            // If the upload succeeds, the promise is left for the bound callback to resolve. Only
            // a failed result rejects it here.
            val result = ActorSDKMessenger.messenger().uploadFile(
                rndFileId,
                file.path,
                file.name
            )
            // Only errorCode 1 is turned into FileSizeLimitException, which the failure handler
            // shows as the size-limit toast. Other failures show the generic error toast.
            if (!result.isSuccess && result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                resolver.tryError(AndroidMessenger.FileSizeLimitException())
            } else if (!result.isSuccess) {
                resolver.tryError(RuntimeException())
            }
        }).then {
            // The size is file.length() converted to Int. The name is the uploaded file's name,
            // for example the temporary file's name for non-GIF images.
            currentAvatarInfo = AvatarInfo(
                it.first,
                it.second,
                file.length().toInt(),
                file.name
            )
            binding.educationItemAvatarIV.bindAvatar(
                currentAvatarInfo!!.avatar_id,
                currentAvatarInfo!!.avatar_hash,
                currentAvatarInfo!!.avatar_name,
                currentAvatarInfo!!.avatar_size,
                false
            )
        }.failure { error ->
            if (error is AndroidMessenger.FileSizeLimitException) {
                toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
            } else {
                toast(R.string.error)
            }
        }

    }

    /**
     * Registered as field initializers, because registerForActivityResult must be called before
     * the fragment is created. The permission is checked again after the disclosure screen
     * returns, since the user may still have refused it.
     */
    private val requestCameraStoragePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasCameraPermission(context)) {
            findPicker()?.requestPhoto(true)
        }
    }
    private val requestStoragePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            findPicker()?.requestGalleryImageOnly(true)
        }
    }

    /**
     * The menu offers "next" and "delete".
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_delete, menu)
        // Delete is shown only when an existing item is being edited.
        menu.findItem(R.id.delete).isVisible = isEditMode
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * A description that is empty or only whitespace is returned as null, so a blank description
     * is stored as no description at all.
     */
    private fun getEduItemDec(): String? {
        val dec = if (binding.educationItemDescET.text != null && !binding.educationItemDescET.text!!.isBlank()) {
            binding.educationItemDescET.text.toString()
        } else {
            null
        }
        return dec
    }

    /**
     * The same rule applies to the title: an empty or whitespace-only title gives null, and
     * onOptionsItemSelected and save reject that.
     */
    private fun getEduItemTitle(): String? {
        val title = if (binding.educationItemTitleET.text != null && !binding.educationItemTitleET.text!!.isBlank()) {
            binding.educationItemTitleET.text.toString()
        } else {
            null
        }

        return title
    }

    /**
     * "next" checks the title and then either saves the edit or creates a new entity of itemType.
     * "delete" asks for confirmation first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            if (getEduItemTitle() == null ||
                getEduItemTitle() == ""
            ) {
                toast(R.string.toast_empty_name)
            } else {
                // Edit mode changes the loaded item through save. Create mode builds a new entity,
                // and the section kind never gets a section id.
                if (isEditMode) {
                    save()
                } else {

                    val title = getEduItemTitle()
                    if (title != null) {
                        // Each kind has its own module add method. Exam, survey, form and lesson
                        // also get selectedSectionId, while a section gets only title, description
                        // and avatar.
                        when (itemType) {
                            EducationConstants.EducationItemType.SECTION -> {
                                val section = Section(title, getEduItemDec(), currentAvatarInfo)
                                module.addSection(peer, section)
                            }
                            EducationConstants.EducationItemType.EXAM -> {
                                val item = Exam(title, getEduItemDec(), currentAvatarInfo, selectedSectionId)
                                module.addExam(peer, item)
                            }
                            EducationConstants.EducationItemType.SURVEY -> {
                                val item = Survey(title, getEduItemDec(), currentAvatarInfo, selectedSectionId)
                                module.addSurvey(peer, item)
                            }
                            EducationConstants.EducationItemType.FORM -> {
                                val item = Form(title, getEduItemDec(), currentAvatarInfo, selectedSectionId)
                                module.addForm(peer, item)
                            }
                            EducationConstants.EducationItemType.LESSON -> {
                                val item = Lesson(title, getEduItemDec(), currentAvatarInfo, selectedSectionId)
                                module.addLesson(peer, item)
                            }
                            else -> {}
                        }
                        // The screen closes right after the add call, and the call's result is not
                        // checked here.
                        finishActivity()
                    }
                }
            }
            return true
        }

        // The confirmation message names the item kind and the loaded item's title. The delete
        // uses editRandomId as a single-element array.
        if (item.itemId == R.id.delete) {

            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.alert_delete_group_title, typeTitle, currentEditItem?.title))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    finishActivity()
                    module.deleteItem(peer, longArrayOf(editRandomId))
                }
                .show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Used by "next" and by the "yes" answer to the save prompt. It stops while the connection is
     * still being made, and it needs a non-blank title.
     */
    private fun save() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        if (getEduItemTitle() == null ||
            getEduItemTitle() == ""
        ) {
            toast(R.string.toast_empty_name)
        } else {
            // The loaded item is modified in place and sent as the update. This runs only in edit
            // mode; nothing is saved while the item is still loading.
            val newItem = currentEditItem ?: return
            newItem.title = getEduItemTitle()!!
            newItem.description = getEduItemDec()

            // When the item moves to another section, its sort key is reset with
            // JavaUtil.getSortKey(0). When the section stays the same, the item keeps its
            // position.
            if (newItem.sectionId != selectedSectionId) {
                newItem.sectionId = selectedSectionId
                newItem.sort_key = JavaUtil.getSortKey(0)
            }
            // A null currentAvatarInfo, left by the remove option, is written here and clears the
            // item's avatar.
            newItem.avatarInfo = currentAvatarInfo
            module.updateItem(peer, newItem)
            finishActivity()
        }
    }

    /**
     * In create mode, back leaves the screen without a prompt. In edit mode, askForSave decides
     * and the default back handling is stopped.
     */
    override fun canGoBack(): Boolean {
        if (isEditMode) {
            askForSave()
            return false
        }
        return true
    }

    /**
     * The screen closes without a prompt when the form still matches the loaded item. Otherwise
     * the user is asked whether to save.
     */
    private fun askForSave() {
        val dec = getEduItemDec()
        val title = getEduItemTitle()
        // This happens when back is pressed before the edited item has loaded.
        if (currentEditItem == null) {
            toast(R.string.error)
            finishActivity()
            return
        }
        // The avatar is compared only by id and hash, not by name or size. The == true also treats
        // a null let result as "changed".
        if (currentEditItem?.let { editGroup ->
                editGroup.title == title &&
                        editGroup.description == dec &&
                        editGroup.sectionId == selectedSectionId &&
                        editGroup.avatarInfo?.avatar_id == currentAvatarInfo?.avatar_id &&
                        editGroup.avatarInfo?.avatar_hash == currentAvatarInfo?.avatar_hash
            } == true
        ) {
            finishActivity()
        } else {

            // "No" discards the changes and closes the screen. "Yes" runs save, which may stay
            // open if the title is blank or the connection is still being made.
            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(R.string.alert_save_changes)
                .setNegativeButton(R.string.dialog_no) { _, _ ->
                    finishActivity()
                }
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    save()
                }
                .showSafe()
        }
    }
}
