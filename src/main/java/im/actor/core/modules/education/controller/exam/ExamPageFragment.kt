/*
 * Lets the user edit an exam's start page or finish page, made of a description and an optional
 * image. The activity intent says which page to edit (PARAM_1) and which exam (PARAM_2). The live
 * exam item from EducationViewModel fills the form from the JSON in its ext field. Picking an
 * image goes through a storage-permission check and then the content picker, which records a local
 * path. The next menu item uploads any newly picked file, writes the page JSON back into the
 * exam's ext through the module, and then closes the activity.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiStringValue
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.EducationExamSettingPageFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import java.io.File

class ExamPageFragment : EntityFragment<EducationModule,
        EducationExamSettingPageFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    /**
     * Zero means no exam id was passed, and onViewCreated then closes the activity.
     */
    private var examId: Long = 0L
    private lateinit var examExtModel: Exam.Ext
    private lateinit var examModel: ItemModel
    /**
     * True edits finish_page and false edits start_page; the value comes from PARAM_1 and defaults
     * to false.
     */
    private var isFinish: Boolean = false
    /**
     * Local path of a newly picked image. When it is non-null, next() uploads the file before
     * saving; deleting the file from the menu sets it back to null.
     */
    private var fileAddress: String? = null
    /**
     * True when the page has a file, either an already stored f_id or a freshly picked image. It
     * decides whether a tap on the file button opens the picker or the delete/change menu.
     */
    private var hasFile = false
    /**
     * The page as loaded. update compares against it to detect unchanged input, and next() reuses
     * its f_id when no new file was picked.
     */
    private var page: Exam.ExamPage? = null

    init {
        setTitle(R.string.app_name)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): EducationExamSettingPageFragmentBinding {
        return EducationExamSettingPageFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFinish = requireActivity().intent.getBooleanExtra("PARAM_1", false)
        examId = requireActivity().intent.getLongExtra("PARAM_2", 0L)
        if (examId == 0L) {
            finishActivity()
            return
        }
        val model: EducationViewModel = ViewModelProvider(this).get(EducationViewModel::class.java)
        // Each emission stores the item, parses its ext again and refills the form from the stored
        // page.
        model.getItemLive(peer, examId).observe(viewLifecycleOwner) { examModel ->
            if (examModel == null) {
                finishActivity()
                return@observe
            }
            this.examModel = examModel
            // ext is a JSON object whose start_page and finish_page fields are themselves JSON
            // strings, so the selected page is parsed a second time below.
            examExtModel = Gson().fromJson<Exam.Ext>(examModel.ext, Exam.Ext::class.java)
            if (isFinish) {
                setTitle(R.string.exam_settings_finish_page)
                examExtModel?.let {
                    it.finish_page?.let {
                        val page = Gson().fromJson<Exam.ExamPage>(it, Exam.ExamPage::class.java)!!
                        setPageDetail(page)
                    }
                }
            } else {
                setTitle(R.string.exam_settings_start_page)
                examExtModel?.let {
                    it.start_page?.let {
                        val page = Gson().fromJson<Exam.ExamPage>(it, Exam.ExamPage::class.java)!!
                        setPageDetail(page)
                    }
                }
            }
        }
        binding.eduExamPageFileB.setOnClickListener {
            if (!hasFile) {
                startImagePicker()
            } else {
                val menu = ContextMenu(context)
                menu.addItem(R.string.exam_delete_file, R.drawable.ic_delete)
                menu.addItem(R.string.exam_change_file, R.drawable.ic_file)
                menu.showBottomSheet { parent, view, position, id: Long ->
                    menu.btmSheetDlg.dismiss()
                    // 0: delete the picked file, 1: pick another one
                    when (id.toInt()) {
                        0 -> {
                            // Only local state is cleared. Because hasFile is now false, next()
                            // passes null to update and the saved page loses its file id.
                            hasFile = false
                            fileAddress = null
                            binding.eduExamPageFileB.text = getString(R.string.exam_pick_photo)
                        }
                        1 -> startImagePicker()
                    }
                }
            }
        }
    }

    private fun setPageDetail(examPage: Exam.ExamPage) {
        page = examPage
        // Only the id of a stored file is known here, so the button shows that number as its
        // label. A page with no f_id leaves hasFile unchanged.
        examPage.f_id?.let {
            var fileId: Long = it
            hasFile = true
            binding.eduExamPageFileB.text = fileId.toString()
        }
        binding.eduExamPageDescB.setText(examPage.desc)
    }

    /**
     * Runs when the disclosure screen returns. The picker opens only if permission was granted;
     * otherwise nothing happens.
     */
    private val requestStoragePermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            startImagePicker()
        }
    }

    /**
     * A null Uri, as from a cancelled picker, leaves the current file state untouched.
     */
    private val requestImagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) {
        it?.let {
            hasFile = true
            fileAddress = FilePath.getRealPath(requireContext(), it)
            binding.eduExamPageFileB.text = FilePath.getRealFileName(requireContext(), it)
        }
    }

    /**
     * Without read/write permission the disclosure screen is launched instead, and the picker
     * opens later from requestStoragePermission.
     */
    private fun startImagePicker() {
        if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
            val permissionList: Array<String> = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
            requestStoragePermission.launch(
                PermissionDisclosureActivity.launch(
                    requireContext(), permissionList, permissionList, permissionList
                )
            )
            return
        }
        requestImagePicker.launch("image/*")
    }

    /**
     * Resolves with the random rid once the upload finishes, so that rid becomes the page's file
     * id. The callback is bound to rid before sendDocument starts the send with the same rid.
     */
    private fun upload(fileAddress: String): Promise<Long> {
        val promise = execute(
            Promise<Long> { resolver ->
                val file = File(fileAddress)
                if (file.exists()) {
                    val rid: Long = RandomUtils.nextRid()
                    // onNotUploading rejects only after some progress has been reported, so a
                    // not-uploading state seen before the upload starts does not fail the promise.
                    var uploadStarted = false

                    ActorSDKMessenger.messenger().bindRawUploadFile(
                        rid,
                        object : UploadFileCallback {
                            override fun onUploaded() {
                                resolver.tryResult(rid)
                            }

                            override fun onNotUploading() {
                                if (uploadStarted) {
                                    resolver.tryError(Exception("File upload stopped"))
                                }
                            }

                            override fun onUploading(progress: Float) {
                                uploadStarted = true
                            }

                        }
                    )

                    val ext = ArrayList<ApiMapValueItem>()
                    ext.add(ApiMapValueItem("attachment", ApiStringValue("file")))
                    // Sends the file to peer as a document, with an ext map that tags it as an
                    // attachment of kind file.
                    val sendResult = ActorSDKMessenger.messenger().sendDocument(peer, fileAddress, rid, null, ApiMapValue(ext), true, null)
                    // Any unsuccessful send rejects the promise; this error code maps to the size limit.
                    if (!sendResult.isSuccess && sendResult.errorCode == SendFileResult.FILE_SIZE_ERROR) { // File size limit error
                        resolver.tryError(AndroidMessenger.FileSizeLimitException())
                    } else if (!sendResult.isSuccess) {
                        resolver.tryError(Exception("File send failed"))
                    }
                } else resolver.tryError(NoSuchFileException(file))
            }
        )
        return promise
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // Non-null only when a new file was picked; the upload's rid is then saved as f_id. On
        // failure, only the size-limit error shows a toast, and the screen stays open.
        var promise = fileAddress?.let {
            upload(it)
                .then { fileId -> update(fileId) }
                .failure { e ->
                    if (e is AndroidMessenger.FileSizeLimitException) {
                        toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
                    }
                }
        }

        // No new file was picked: a stored file keeps its f_id, otherwise null is saved. For
        // example, a page with f_id 5 whose file was deleted has hasFile false, so update(null)
        // runs.
        if (promise == null) {
            if (hasFile) {
                update(page?.f_id)
            } else {
                update(null)
            }
        }
    }

    private fun update(fId: Long?) {
        val desc = binding.eduExamPageDescB.text.toString()
        // Closes without a network call when nothing changed. For example, desc "Intro" with f_id
        // 5 kept equals the loaded page.
        if (desc == page?.desc && fId == page?.f_id) {
            finishActivity()
            return
        }

        // A blank description with no file clears the page to null instead of storing an empty
        // page.
        val pageString = if (desc.isBlank() && fId == null) {
            null
        } else {
            Gson().toJson(Exam.ExamPage(desc, fId))
        }

        if (isFinish) {
            examExtModel.finish_page = pageString
        } else {
            examExtModel.start_page = pageString
        }

        // The activity closes only after the update succeeds; a failed update leaves it open.
        execute(module.updateExamExt(peer, examModel, examExtModel))
            .then {
                finishActivity()
            }
    }
}
