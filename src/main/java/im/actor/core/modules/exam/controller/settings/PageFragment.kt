/*
 * Edits the start or finish page of an exam's settings, which is made of a description text and an
 * optional image file. init picks which page to edit from the boolean "PARAM_1" intent extra and
 * fills the form from the module's schema. The file button opens the image picker, first going
 * through a storage-permission disclosure if needed, or, when a file is already set, shows a
 * bottom sheet to clear or replace it. Tapping next uploads a newly picked file to get its id.
 * update then compares the result with the stored page, saves it through updateStartPage or
 * updateFinishPage and closes the activity.
 */
package im.actor.core.modules.exam.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiStringValue
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Page
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.ExamSettingPageFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import java.io.File
import kotlin.io.NoSuchFileException

class PageFragment : EntityFragment<ExamModule, ExamSettingPageFragmentBinding>(
    ActorSDKMessenger.messenger().examModule, true
) {
    /**
     * True when editing the finish page, false for the start page; it is set once in init and
     * chooses the update call in update.
     */
    private var isFinish: Boolean = false
    /**
     * The page loaded from the schema, or null if none exists; update compares against it to skip
     * unchanged saves.
     */
    private var page: Page? = null
    /**
     * Set for an existing stored file (f_id) and for a newly picked one; fileAddress is set only
     * in the newly picked case.
     */
    private var hasFile: Boolean = false
    private var fileAddress: String? = null
    /**
     * Registered in a property initializer, so it happens while the fragment is being constructed.
     * When the disclosure activity returns, the picker opens only if permission is now granted;
     * otherwise nothing happens.
     */
    private val requestStoragePermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
                startImagePicker()
            }
        }
    private val requestImagePicker =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                hasFile = true
                // This local path is what next() uploads.
                fileAddress = FilePath.getRealPath(requireContext(), uri)
                binding.examPageFileB.text = FilePath.getRealFileName(requireContext(), uri)
            }
        }

    init {
        setTitle(R.string.app_name)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ExamSettingPageFragmentBinding {
        val binding = ExamSettingPageFragmentBinding.inflate(layoutInflater, container, false)

        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        isFinish = requireActivity().intent.getBooleanExtra("PARAM_1", false)

        if (isFinish) {
            setTitle(R.string.exam_settings_finish_page)
            module.getSchema(peer).finish_page.apply {
                this?.let {
                    setPageDetail(it)
                }
            }
        } else {
            setTitle(R.string.exam_settings_start_page)
            module.getSchema(peer).start_page.apply {
                this?.let {
                    setPageDetail(it)
                }
            }
        }

        binding.examPageFileB.setOnClickListener {

            if (!hasFile) {
                startImagePicker()
            } else {
                val menu = ContextMenu(context)
                menu.addItem(R.string.exam_delete_file, R.drawable.ic_delete)
                menu.addItem(R.string.exam_change_file, R.drawable.ic_file)
                // The index g follows the order of addItem: 0 clears the file and 1 picks a
                // replacement.
                menu.showBottomSheet { _, _, _, g ->
                    menu.btmSheetDlg.dismiss()
                    when (g.toInt()) {
                        0 -> {
                            // Clearing fileAddress as well makes next() take the hasFile branch,
                            // which saves the page with a null file id.
                            hasFile = false
                            fileAddress = null
                            binding.examPageFileB.text = getString(R.string.exam_pick_photo)
                        }
                        1 -> {
                            startImagePicker()
                        }
                    }
                }
            }
        }
    }

    private fun setPageDetail(detail: Page) {
        page = detail
        detail.f_id?.let {
            hasFile = true
            // An existing file has no local name, so its numeric id is shown as the button text.
            binding.examPageFileB.text = it.toString()
        }
        binding.examPageDescB.setText(detail.desc)
    }

    private fun startImagePicker() {
        // Without permission, the picker is not opened here; the requestStoragePermission callback
        // opens it once the disclosure activity returns with permission granted.
        if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
            val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
            requestStoragePermission.launch(
                PermissionDisclosureActivity.launch(
                    requireContext(),
                    permissions,
                    permissions,
                    permissions
                )
            )
            return
        }
        requestImagePicker.launch("image/*")
    }

    private fun upload(fileAddress: String): Promise<Long> {
        // The promise fails at once if the file is missing and fails on an unsuccessful
        // sendDocument result. It resolves with the rid only when the upload callback reports
        // onUploaded, and that rid becomes the file id saved on the page.
        return execute(Promise<Long> { resolver ->
            val uploadFile = File(fileAddress)
            if (!uploadFile.exists()) {
                resolver.tryError(NoSuchFileException(uploadFile))
                return@Promise
            }

            val rid = RandomUtils.nextRid()
            // The callback is bound before sendDocument is called, so it is in place when the
            // upload for this rid begins.
            ActorSDKMessenger.messenger().bindRawUploadFile(rid, object : UploadFileCallback {
                override fun onNotUploading() {
                }

                override fun onUploading(progress: Float) {
                }

                override fun onUploaded() {
                    resolver.tryResult(rid)
                }
            })

            // Tags the sent document with attachment = "file" metadata.
            val ext = listOf<ApiMapValueItem>(
                ApiMapValueItem("attachment", ApiStringValue("file"))
            )

            val res = ActorSDKMessenger.messenger().sendDocument(
                peer,
                fileAddress,
                rid,
                null,
                ApiMapValue(ext),
                true,
                null
            )

            // FILE_SIZE_ERROR becomes a FileSizeLimitException, which next() turns into the
            // size-limit toast; any other code becomes a RuntimeException carrying the code.
            if (!res.isSuccess) {
                if (res.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                    resolver.tryError(AndroidMessenger.FileSizeLimitException())
                } else {
                    resolver.tryError(RuntimeException("Sending document failed: " + res.errorCode))
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(im.actor.sdk.R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == im.actor.sdk.R.id.next) {
            next()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Check Network connection
        if (GlobalUtils.isConnecting()) {
            toast(im.actor.sdk.R.string.error_connection)
            return
        }

        // A newly picked file takes priority: it is uploaded and its rid is saved. Otherwise, if
        // hasFile is true the stored f_id is kept, and if false a null id removes the file.
        fileAddress?.let {
            upload(it).then { fId ->
                update(fId)
            }.failure { ex ->
                if (ex is AndroidMessenger.FileSizeLimitException) {
                    toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
                } else {
                    toast(ex.localizedMessage ?: ex.toString())
                }
            }
        } ?: run {
            hasFile.let {
                if (it) {
                    update(page?.f_id)
                } else update(null)
            }
        }
    }

    private fun update(fId: Long?) {
        val desc = binding.examPageDescB.text.toString()

        // check this page is changed
        if (desc == page?.desc) {
            if (fId == page?.f_id) {
                finishActivity()
                return
            }
        }

        // create new page object
        val pg = if (desc.isBlank() && fId == null) null else Page(desc, fId)

        // The activity closes only after the update promise succeeds.
        execute(
            if (isFinish) {
                module.updateFinishPage(peer, pg)
            } else {
                module.updateStartPage(peer, pg)
            }
        ).then {
            finishActivity()
        }
    }
}
