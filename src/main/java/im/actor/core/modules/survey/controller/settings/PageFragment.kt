/*
 * Edits either the start page or the finish page of a survey: a description text plus an optional
 * image file. The boolean "PARAM_1" intent extra picks which page; the current page from the
 * module's schema fills the views and is kept in page for later change detection. Picking an image
 * first goes through a permission-disclosure activity when read/write permission is missing, then
 * through the GetContent picker, which records a local path in fileAddress. Pressing next uploads
 * a newly picked file, if any, and hands its descriptor to update(). update() skips the backend
 * when nothing changed; otherwise it sends a new Page, or null when both the description and the
 * file are empty.
 */
package im.actor.core.modules.survey.controller.settings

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
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Page
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.SurveySettingPageFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import java.io.File
import kotlin.io.NoSuchFileException

class PageFragment : EntityFragment<SurveyModule, SurveySettingPageFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    /**
     * True whenever the page has a file, whether an existing one from the schema or a newly picked
     * one. fileAddress is non-null only for a newly picked local file that still has to be
     * uploaded.
     */
    private var hasFile = false
    private var fileAddress: String? = null

    private var isFinish: Boolean = false
    /**
     * Page as loaded from the schema. It is null when the chosen page is unset, and in that case
     * update() compares the edited values against null.
     */
    private var page: Page? = null

    init {
        setTitle(R.string.app_name)
    }

    // Starting result callback
    private val requestStoragePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Permission is checked again when the disclosure activity returns, instead of trusting
        // its result code; if permission is still missing, nothing happens.
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            startImagePicker()
        }
    }

    // starting image picker
    private val requestImagePicker =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                // Both values change only for a non-null uri, so cancelling the picker keeps
                // whatever file state was there before.
                hasFile = true
                // This resolved path is what upload() later opens with File.
                fileAddress = FilePath.getRealPath(requireContext(), uri)
                binding.surveyPageFileB.text = FilePath.getRealFileName(requireContext(), uri)
            }
        }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveySettingPageFragmentBinding {
        return SurveySettingPageFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isFinish = requireActivity().intent.getBooleanExtra("PARAM_1", false)

        // initializing views
        if (isFinish) {
            setTitle(R.string.survey_settings_finish_page)
            module.getSchema(peer).finish_page?.let { setPageDetail(it) }
        } else {
            setTitle(R.string.survey_settings_start_page)
            module.getSchema(peer).start_page?.let { setPageDetail(it) }
        }

        binding.surveyPageFileB.setOnClickListener {
            if (!hasFile) {
                startImagePicker()
            } else {
                val menu = ContextMenu(context)
                menu.addItem(R.string.survey_delete_file, R.drawable.ic_delete)
                menu.addItem(R.string.survey_change_file, R.drawable.ic_file)
                menu.showBottomSheet { _, _, _, clickId ->
                    menu.btmSheetDlg.dismiss()
                    // clickId follows the order of the addItem calls: 0 is delete and 1 is change.
                    when (clickId.toInt()) {
                        0 -> {
                            // Clearing both values makes next() call update(null), which removes
                            // the file from the page.
                            hasFile = false
                            fileAddress = null
                            binding.surveyPageFileB.text = getString(R.string.survey_pick_photo)
                        }
                        1 -> {
                            // Re-picking replaces fileAddress only if a file is actually chosen;
                            // if the picker is cancelled, the current file stays.
                            startImagePicker()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun setPageDetail(page: Page) {
        this.page = page
        val fId = page.f_id
        if (fId != null) {
            hasFile = true
            // The button shows the descriptor number for an existing file. fileAddress stays null,
            // so next() reuses f_id without uploading anything.
            binding.surveyPageFileB.text = fId.toString()
        }
        binding.surveyPageDescB.setText(page.desc)
    }

    // starting image picker
    private fun startImagePicker() {
        // if has no permission already
        if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
            // starting activity to require storage permission
            requestStoragePermission.launch(
                PermissionDisclosureActivity.launch(
                    requireContext(), PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray(),
                    PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray(),
                    PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                )
            )
        } else {
            requestImagePicker.launch("image/*")
        }
    }

    // uploading file
    private fun upload(fileAddress: String): Promise<Long> {
        // The promise resolves only from onUploaded, and the value it carries is the random
        // descriptor.
        return execute(Promise<Long> { resolver: PromiseResolver<Long> ->
            val file = File(fileAddress)

            if (file.exists()) {
                // The same random id links the upload callback to the sendDocument call below.
                val fileDescriptor = RandomUtils.nextRid()

                // binding upload
                ActorSDKMessenger.messenger().bindRawUploadFile(fileDescriptor,
                    object : UploadFileCallback {
                        override fun onNotUploading() {

                        }

                        override fun onUploading(progress: Float) {

                        }

                        override fun onUploaded() {
                            resolver.tryResult(fileDescriptor)
                        }
                    })

                // building storage extension
                val builder = ArrayList<ApiMapValueItem>()
                // Marks the sent document with an extension map whose "attachment" key holds the
                // string value "file".
                builder.add(ApiMapValueItem("attachment", ApiStringValue("file")))
                val ext = ApiMapValue(builder)

                val result = ActorSDKMessenger.messenger().sendDocument(
                    peer, fileAddress, fileDescriptor, null,
                    ext, true, null
                )

                // Only a failed send rejects the promise here; a successful send waits for
                // onUploaded to resolve it.
                if (!result.isSuccess) {
                    // A size error is mapped to FileSizeLimitException, which next() recognises
                    // and turns into the size-limit toast.
                    if (result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                        resolver.tryError(AndroidMessenger.FileSizeLimitException())
                    } else {
                        resolver.tryError(RuntimeException("Document could not be sent"))
                    }
                }
            } else {
                resolver.tryError(NoSuchFileException(file))
            }
        })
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

    // submitting data to backend
    private fun next() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // if has file on device must upload it
        (fileAddress?.let {
            // A non-null fileAddress means a new local file: it is uploaded first and update()
            // gets the new descriptor. On failure a toast is shown and update() is not called.
            upload(it).then { fileDescriptor ->
                update(fileDescriptor)
            }.failure {
                if (it is AndroidMessenger.FileSizeLimitException) {
                    toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
                } else {
                    toast(it.localizedMessage ?: it.toString())
                }
            }
        } ?: run {
            // no local file
            if (hasFile) {
                // hasFile without fileAddress means the existing file is kept. Passing its f_id
                // lets update() detect that nothing changed.
                update(this.page?.f_id)
            } else {
                update(null)
            }
        })
    }

    private fun update(fileDescriptor: Long?) {
        val desc = binding.surveyPageDescB.text.toString()

        // Example: the page has desc "Hi" and f_id 5, and the user changes neither, so update(5)
        // with "Hi" finishes without a request. With page null, desc "" and descriptor null, "" is
        // not equal to null, so the code goes on and sends a null page.
        if (desc == this.page?.desc && fileDescriptor == this.page?.f_id) {
            // nothing has changed
            finishActivity()
            return
        }

        // creating page instance to submit to backend
        var page: Page? = null
        // A blank description with no file leaves page null, which clears that start or finish
        // page.
        if (desc.isNotBlank() || fileDescriptor != null) {
            page = Page(desc, fileDescriptor)
        }

        // start page or finish page
        val promise = if (isFinish) {
            module.updateFinishPage(peer, page)
        } else {
            module.updateStartPage(peer, page)
        }

        // The activity finishes only when the update promise succeeds.
        execute(promise).then {
            // all operation was successful
            finishActivity()
        }
    }

}
