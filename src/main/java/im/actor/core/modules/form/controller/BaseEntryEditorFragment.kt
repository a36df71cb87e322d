/*
 * Opens pickers for the elements of a form and writes what they return back into the form through
 * the builder. A call to pick records the type, element tag and extra data. It then launches one
 * of three things: a permission disclosure screen, an activity through the shared result launcher,
 * or a child dialog. The permission launchers call pick again with that saved state once access is
 * granted. The single result callback switches on the saved type, checks files against extension,
 * size, count and video duration limits, and hands the value to the builder. The pick state is
 * written into and restored from the instance state bundle, so a result that arrives after the
 * fragment is recreated still reaches the right element.
 */
package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentResultListener
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.util.FilesUtil
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.Files
import im.actor.sdk.util.LayoutUtil
import java.io.File
import java.util.Date
import kotlin.math.min

/**
 * Subclasses supply the binding type and must assign builder before any picker result or dialog
 * callback arrives, because every result path writes through it.
 */
abstract class BaseEntryEditorFragment<V : ViewBinding>(root: Boolean) :
    EntityFragment<FormModule, V>(
        ActorSDKMessenger.messenger().formModule,
        root
    ),
    PickListener, FragmentResultListener, OnDatePickerJobDone {

    protected var collection: RecyclerView? = null
    /**
     * Receives every picked value through doPick or doPickWithProxy; being lateinit, reading it
     * before a subclass assigns it throws.
     */
    protected lateinit var builder: FormBuilder
    protected var schema: String? = null
    /**
     * Path of the file the camera app writes into. It is chosen in pick before the capture is
     * launched and read back in the result callback, so it must survive the round trip, including
     * recreation.
     */
    private var cameraTempFile: String? = null
    /**
     * Type, element tag and extra bundle of the pick in progress. Every pick call overwrites them
     * and every result callback reads them, so only one pick can be outstanding; a second pick
     * before the first result returns would send that result to the second element.
     */
    private var pickerType : PickType? = null
    private var pickerData : Bundle? = null
    private var pickerTag : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the state saved in onSaveInstanceState under the same keys; the type was stored
        // by enum name, so valueOf maps it back, and a missing tag falls back to an empty string.
        if (savedInstanceState != null) {
            cameraTempFile = savedInstanceState.getString("pickCameraTempFile")
            pickerType = savedInstanceState.getString("pickType")?.let { PickType.valueOf(it) }
            pickerData = savedInstanceState.getBundle("pickData")
            pickerTag = savedInstanceState.getString("pickTag", "")
        }
    }

    /**
     * Keeps the pick state so a result delivered after the activity is recreated can still find
     * its element, its type and the camera temp file; the keys must match those read in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("pickCameraTempFile", cameraTempFile)
        outState.putString("pickType", pickerType?.name)
        outState.putBundle("pickData", pickerData)
        outState.putString("pickTag", pickerTag)
    }

    private data class FileData(
        val elementTag: String,
        val rid: Long,
        val recordIndex: Int,
        val tableTag: String
    )

    /**
     * Shared by the camera, video and barcode picks. Whatever the disclosure screen returns, the
     * pick is retried only if camera permission is now granted, and the retry rebuilds the intent
     * from the saved state.
     */
    private val cameraStoragePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasCameraPermission(context)) {
            pick(pickerType, pickerTag, pickerData)
        }
    }

    /**
     * Shared by the file, gallery and gallery video picks; on return the pick is retried only if
     * read and write permission is now granted.
     */
    private val storagePermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            pick(pickerType, pickerTag, pickerData)
        }
    }

    /**
     * One callback for every activity launched by pick. It dispatches on the saved pickerType, not
     * on anything in the result, and does nothing unless the result is RESULT_OK, so a cancelled
     * picker leaves the element unchanged.
     */
    private val pickLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            when (pickerType) {
                PickType.TABLE -> {
                    // Passes the edited record and its row index to the builder; the index is -1
                    // when the editor returned none.
                    builder.doPickWithProxy(
                        pickerType,
                        pickerTag,
                        data!!.getStringExtra("record"),
                        data.getIntExtra("tableRecordIndex", -1)
                    )
                }

                PickType.LOCATION, PickType.CURRENT_LOCATION -> {
                    // The location is stored as one "latitude,longitude" string; for example 52.5
                    // and 13.4 give "52.5,13.4", and a missing extra becomes 0.0.
                    builder.doPick(
                        pickerTag,
                        "${
                            data!!.getDoubleExtra(
                                "latitude",
                                0.0
                            )
                        },${
                            data.getDoubleExtra(
                                "longitude",
                                0.0
                            )
                        }"
                    )
                }

                PickType.FILE -> {
                    // Proceeds only when the picker returned either a single uri or a clip of
                    // several; otherwise the result is dropped without a message.
                    if (context != null && data != null && (data.data != null || data.clipData != null)) {
                        // The element under pickerTag must exist and be a document element; the
                        // non-null assertion or the cast throws otherwise.
                        val element = builder.getFormElement(pickerTag)!!
                        val documentElement = element as BaseElementDocument
                        val brandConfigFileSizeLimit =
                            ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.maxFileSize
                        val elementFileSizeLimit =
                            documentElement.fileSizeLimit?.let { it.toLong() }
                        // The effective limit is the smaller of the element and brand limits when
                        // both exist, or whichever one exists. For example, 5000000 on the element
                        // and 10000000 in the brand config give 5000000; with neither, no size
                        // check runs.
                        val fileSizeLimit: Long? = if (elementFileSizeLimit != null) {
                            if (brandConfigFileSizeLimit != null) min(
                                elementFileSizeLimit,
                                brandConfigFileSizeLimit
                            ) else elementFileSizeLimit
                        } else brandConfigFileSizeLimit
                        val maxCount = documentElement.maxFileCount
                        val allowedFileTypes = documentElement.allowedTypesList
                        // Splits the element's current value into files already uploaded and files
                        // still on the device, so new picks are added to them rather than
                        // replacing them.
                        val (remoteFiles, localFiles) = FilesUtil.getRemoteAndLocal(element.value)
                        var list = ArrayList<String>()
                        // A single selection comes in data.data, several in clipData. Each uri is
                        // resolved to a real file path; one that cannot be resolved shows an error
                        // toast and is skipped, while the rest are still used.
                        if (data.data != null) {
                            val result = FilePath.getRealPath(requireContext(), data.data!!)
                            if (result != null) {
                                list.add(result)
                            } else {
                                toast(R.string.error)
                            }
                        } else {
                            val clipData = data.clipData!!
                            for (i in 0 until clipData.itemCount) {
                                val result =
                                    FilePath.getRealPath(requireContext(), clipData.getItemAt(i).uri)
                                if (result != null) {
                                    list.add(result)
                                } else {
                                    toast(R.string.error)
                                }
                            }
                        }
                        // Local files already attached are checked again together with the new
                        // ones; remote files are not checked here.
                        list.addAll(localFiles)
                        list.forEach { filePath ->
                            // Every file must have an allowed extension and fit the size limit
                            val file = File(filePath)
                            val extension =
                                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
                            // A file without an extension is rejected; an empty allowed list
                            // accepts any non-blank extension.
                            if (extension.isNullOrBlank() || (allowedFileTypes.isNotEmpty() && !allowedFileTypes.contains(
                                    extension
                                ))
                            ) {
                                toast(
                                    getString(
                                        R.string.picker_file_error_file_type,
                                        documentElement.allowedTypes
                                    )
                                )
                                // Returning from the outer callback abandons the whole pick on the
                                // first bad file, so none of the new files are stored.
                                return@registerForActivityResult
                            } else if (fileSizeLimit != null && file.length() > fileSizeLimit) {
                                toast(
                                    LayoutUtil.getMaxFileSizeLimitError(
                                        requireContext(),
                                        fileSizeLimit
                                    )
                                )
                                return@registerForActivityResult
                            }
                        }
                        // The count limit is applied while merging. A failure whose message is
                        // MAX_FILE_COUNT_ERROR shows the limit, or 1 when none is set; any other
                        // exception is caught with no toast, and nothing is stored.
                        try {
                            builder.doPick(
                                pickerTag,
                                FilesUtil.mergeRemoteAndLocal(remoteFiles, list, maxCount)
                            )
                        } catch (e: Exception) {
                            if (e.message == "MAX_FILE_COUNT_ERROR") {
                                toast(
                                    getString(
                                        R.string.picker_file_error_max_count,
                                        LayoutUtil.formatNumber(maxCount ?: 1)
                                    )
                                )
                            }
                        }
                    }
                }

                PickType.CAMERA, PickType.CAMERA_VIDEO -> {
                    // Runs only when a capture path exists; the camera app wrote into that file,
                    // so the result intent itself is not read.
                    cameraTempFile?.let {
                        val element = builder.getFormElement(pickerTag)!!
                        val documentElement = element as BaseElementDocument
                        val brandConfigFileSizeLimit =
                            ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.maxFileSize
                        val elementFileSizeLimit =
                            documentElement.fileSizeLimit?.let { it.toLong() }
                        val fileSizeLimit: Long? = if (elementFileSizeLimit != null) {
                            if (brandConfigFileSizeLimit != null) min(
                                elementFileSizeLimit,
                                brandConfigFileSizeLimit
                            ) else elementFileSizeLimit
                        } else brandConfigFileSizeLimit
                        val maxCount = documentElement.maxFileCount
                        val allowedFileTypes = documentElement.allowedTypesList
                        val cameraCaptureFile = File(cameraTempFile!!)
                        // Only the new capture is checked against the size limit; already attached
                        // local files are checked for extension only, below.
                        if (fileSizeLimit != null && cameraCaptureFile.length() > fileSizeLimit) {
                            toast(
                                LayoutUtil.getMaxFileSizeLimitError(
                                    requireContext(),
                                    fileSizeLimit
                                )
                            )
                            return@registerForActivityResult
                        }
                        // The limit comes from the same bundle that set EXTRA_DURATION_LIMIT in
                        // pick, with 0 when the key is absent.
                        if (pickerType == PickType.CAMERA_VIDEO) {
                            val durationLimit = pickerData?.getInt("durationLimit", 0)
                            val isValidDuration =
                                FilesUtil.isVideoDurationValid(cameraTempFile!!, durationLimit)
                            if (!isValidDuration) {
                                toast(
                                    getString(
                                        R.string.picker_file_error_video_duration_limit,
                                        LayoutUtil.formatNumber(
                                            ActorSDKMessenger.messenger().formatter.formatDuration(
                                                durationLimit!!
                                            )
                                        )
                                    )
                                )
                                return@registerForActivityResult
                            }
                        }
                        val (remoteFiles, localFiles) = FilesUtil.getRemoteAndLocal(element.value)
                        // The capture goes first in the list, followed by the local files already
                        // attached, and all of them must pass the extension check.
                        val list: ArrayList<String> = arrayListOf(cameraCaptureFile.path)
                        list.addAll(localFiles)
                        list.forEach { filePath ->
                            // Every file must have an allowed extension
                            val file = File(filePath)
                            val extension =
                                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
                            if (extension.isNullOrBlank() || (allowedFileTypes.isNotEmpty() && !allowedFileTypes.contains(
                                    extension
                                ))
                            ) {
                                toast(
                                    getString(
                                        R.string.picker_file_error_file_type,
                                        documentElement.allowedTypes
                                    )
                                )
                                return@registerForActivityResult
                            }
                        }
                        try {
                            builder.doPick(
                                pickerTag,
                                FilesUtil.mergeRemoteAndLocal(remoteFiles, list, maxCount)
                            )
                        } catch (e: Exception) {
                            if (e.message == "MAX_FILE_COUNT_ERROR") {
                                toast(
                                    getString(
                                        R.string.picker_file_error_max_count,
                                        LayoutUtil.formatNumber(maxCount ?: 1)
                                    )
                                )
                            }
                        }
                    }
                }

                PickType.GALLERY, PickType.GALLERY_VIDEO -> {
                    // Unlike the file branch, a result without any uri here shows an error toast.
                    if (context != null && data != null && (data.data != null || data.clipData != null)) {
                        val element = builder.getFormElement(pickerTag)!!
                        val documentElement = element as BaseElementDocument
                        val brandConfigFileSizeLimit =
                            ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.maxFileSize
                        val elementFileSizeLimit =
                            documentElement.fileSizeLimit?.let { it.toLong() }
                        val fileSizeLimit: Long? = if (elementFileSizeLimit != null) {
                            if (brandConfigFileSizeLimit != null) min(
                                elementFileSizeLimit,
                                brandConfigFileSizeLimit
                            ) else elementFileSizeLimit
                        } else brandConfigFileSizeLimit
                        val maxCount = documentElement.maxFileCount
                        val allowedFileTypes = documentElement.allowedTypesList
                        // Only video gallery picks read a duration limit; image picks pass null to
                        // the duration check below.
                        val durationLimit =
                            if (pickerType == PickType.GALLERY_VIDEO) pickerData?.getInt(
                                "durationLimit",
                                0
                            ) else null
                        val (remoteFiles, localFiles) = FilesUtil.getRemoteAndLocal(element.value)
                        var list = ArrayList<String>()
                        if (data.data != null) {
                            // Gallery uris are copied into the app cache instead of being resolved
                            // to a path; a failed copy shows an error toast and skips that item.
                            val result = FilePath.copyFileToCache(data.data!!, requireContext())
                            if (result != null) {
                                list.add(result)
                            } else {
                                toast(R.string.error)
                            }
                        } else {
                            val clipData = data.clipData!!
                            for (i in 0 until clipData.itemCount) {
                                val result = FilePath.copyFileToCache(
                                    clipData.getItemAt(i).uri,
                                    requireContext()
                                )
                                if (result != null) {
                                    list.add(result)
                                } else {
                                    toast(R.string.error)
                                }
                            }
                        }
                        list.addAll(localFiles)
                        list.forEach {
                            // Size is checked before the extension, for new and already attached
                            // local files alike; Uri.parse(...).path turns the stored string back
                            // into a file path.
                            if (fileSizeLimit != null && File(
                                    Uri.parse(it).path!!
                                ).length() > fileSizeLimit
                            ) {
                                toast(
                                    LayoutUtil.getMaxFileSizeLimitError(
                                        requireContext(),
                                        fileSizeLimit
                                    )
                                )
                                return@registerForActivityResult
                            }
                            // Every file must have an allowed extension and a valid duration
                            val file = File(it)
                            val extension =
                                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
                            if (extension.isNullOrBlank() || (allowedFileTypes.isNotEmpty() && !allowedFileTypes.contains(
                                    extension
                                ))
                            ) {
                                toast(
                                    getString(
                                        R.string.picker_file_error_file_type,
                                        documentElement.allowedTypes
                                    )
                                )
                                return@registerForActivityResult
                            } else {
                                // Every file that passes the extension test also goes through the
                                // duration check with the limit read above.
                                val isVideoDurationValid = FilesUtil.isVideoDurationValid(
                                    Uri.parse(it).path!!,
                                    durationLimit
                                )
                                if (!isVideoDurationValid) {
                                    toast(
                                        getString(
                                            R.string.picker_file_error_video_duration_limit,
                                            LayoutUtil.formatNumber(
                                                ActorSDKMessenger.messenger().formatter.formatDuration(
                                                    durationLimit!!
                                                )
                                            )
                                        )
                                    )
                                    return@registerForActivityResult
                                }
                            }
                        }
                        try {
                            builder.doPick(
                                pickerTag,
                                FilesUtil.mergeRemoteAndLocal(remoteFiles, list, maxCount)
                            )
                        } catch (e: Exception) {
                            if (e.message == "MAX_FILE_COUNT_ERROR") {
                                toast(
                                    getString(
                                        R.string.picker_file_error_max_count,
                                        LayoutUtil.formatNumber(maxCount ?: 1)
                                    )
                                )
                            }
                        }
                    } else {
                        toast(R.string.error)
                    }
                }

                // The country, barcode and cascade pickers must return their string extra; if one
                // is missing, the non-null assertion throws.
                PickType.COUNTRY -> {
                    val selected = data!!.getStringExtra("selected")!!
                    builder.doPick(pickerTag, selected)
                }

                PickType.BARCODE -> {
                    val barcode = data!!.getStringExtra("barcode")!!
                    builder.doPick(pickerTag, barcode)
                }

                PickType.CASCADE -> {
                    val selected =
                        data!!.getStringExtra("selected")!!
                    builder.doPick(pickerTag, selected)
                }

                else -> {}
            }
        }
    }

    /**
     * Starts the picker for one element. The state is stored before anything is launched, because
     * the result and permission callbacks read it back, and a permission retry calls this method
     * again with the same arguments. Types not handled below do nothing.
     */
    override fun pick(type: PickType?, tag: String, data: Bundle?) {

        this.pickerType = type
        this.pickerTag = tag
        this.pickerData = data

        when (type) {

            PickType.TABLE -> {
                // The bundle must carry schema and record; a missing table_record_index becomes
                // -1.
                pickLauncher.launch(
                    FormIntents.openTableEntryEditor(
                        requireActivity(),
                        data!!.getString("schema")!!,
                        data.getString("record")!!,
                        data.getInt("table_record_index", -1)
                    )
                )
            }

            PickType.LOCATION -> {
                // -1.0 marks an absent coordinate and is passed on as null, so the picker gets no
                // start point; a null bundle yields null as well.
                val lat = data?.getDouble("latitude", -1.0)
                val long = data?.getDouble("longitude", -1.0)
                pickLauncher.launch(
                    Intents.pickLocation(
                        requireContext(),
                        false,
                        if (lat != -1.0) lat else null,
                        if (long != -1.0) long else null
                    )
                )
            }

            PickType.CURRENT_LOCATION -> {
                pickLauncher.launch(Intents.pickLocation(requireContext(), true, null, null))
            }

            PickType.FILE -> {
                // Without storage permission the disclosure screen comes first, and its result
                // reruns this pick through storagePermission.
                if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                    val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION
                    storagePermission.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray()
                        )
                    )
                } else {
                    // Multiple selection is on unless the bundle sets maxFileCount to exactly 1.
                    // With no such key the count is null and several files are allowed; with 3,
                    // several are allowed too.
                    val maxFileCount = if (data != null && data.containsKey("maxFileCount")) data.getInt("maxFileCount", 1) else null
                    val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
                    getContentIntent.putExtra(
                        Intent.EXTRA_ALLOW_MULTIPLE,
                        maxFileCount == null || maxFileCount != 1
                    )
                    // Any MIME type is offered; extensions are filtered only once the result
                    // returns.
                    getContentIntent.type = "*/*"
                    pickLauncher.launch(getContentIntent)
                }
            }

            PickType.CAMERA -> {
                // The temp file is chosen before the permission check, so a retry after granting
                // permission picks a fresh one. A null path means external storage is unavailable,
                // and the pick stops.
                cameraTempFile = Files.getExternalUploadTempFile("capture", "png")
                if (cameraTempFile == null) {
                    toast(R.string.toast_no_sdcard)
                    return
                }
                if (!PermissionDisclosureActivity.hasCameraPermission(
                        context, true
                    )
                ) {
                    val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION
                    cameraStoragePermission.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(),
                            null
                        )
                    )
                } else {
                    // From API 24 a file uri passed to another app throws FileUriExposedException,
                    // so the path is shared through FileProvider. Its authority, the package name
                    // plus .provider, must match a provider registered for the app, or
                    // getUriForFile throws.
                    if (Build.VERSION.SDK_INT >= 24) {
                        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val authorities: String = requireContext().getPackageName() + ".provider"
                        pickLauncher.launch(
                            captureIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                    requireContext(),
                                    authorities,
                                    File(cameraTempFile!!)
                                )
                            ).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        )
                    } else {
                        // Before API 24 the camera app is handed a plain file uri to the temp
                        // file.
                        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        pickLauncher.launch(
                            captureIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(File(cameraTempFile!!))
                            )
                        )
                    }
                }
            }

            PickType.CAMERA_VIDEO -> {
                // Same flow as the photo capture, with an mp4 temp file and the video capture
                // action.
                cameraTempFile = Files.getExternalUploadTempFile("capture", "mp4")
                if (cameraTempFile == null) {
                    toast(R.string.toast_no_sdcard)
                    return
                }
                if (!PermissionDisclosureActivity.hasCameraPermission(
                        context,
                        true
                    )
                ) {
                    val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION
                    cameraStoragePermission.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(),
                            null
                        )
                    )
                } else {
                    val captureIntent: Intent
                    if (Build.VERSION.SDK_INT >= 24) {
                        captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        val authorities: String = requireContext().getPackageName() + ".provider"
                        captureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(requireContext(), authorities, File(cameraTempFile!!))
                        ).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } else {
                        captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        captureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(File(cameraTempFile!!))
                        )
                    }
                    // A null bundle or a durationLimit of 0 adds no limit extra, which MediaStore
                    // reads in seconds; the same value is checked again on the returned file.
                    if (data != null) {
                        val durationLimit = data.getInt("durationLimit", 0)
                        if (durationLimit != 0) {
                            captureIntent.putExtra(
                                MediaStore.EXTRA_DURATION_LIMIT,
                                durationLimit
                            )
                        }
                    }
                    pickLauncher.launch(captureIntent)
                }
            }

            PickType.GALLERY -> {
                if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                    val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION
                    storagePermission.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray()
                        )
                    )
                } else {
                    // Unlike the file picker, a missing bundle or key means 1 here, so multiple
                    // selection is off unless some other count is given.
                    val maxFileCount = data?.getInt("maxFileCount", 1) ?: 1
                    val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
                    getContentIntent.type = "image/*"
                    getContentIntent.putExtra(
                        Intent.EXTRA_ALLOW_MULTIPLE,
                        maxFileCount != 1
                    )
                    // Wrapping the intent in a chooser lets the user pick which app answers.
                    pickLauncher.launch(
                        Intent.createChooser(
                            getContentIntent,
                            getString(R.string.pick_file_title)
                        )
                    )
                }
            }

            PickType.GALLERY_VIDEO -> {
                if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                    val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION
                    storagePermission.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray()
                        )
                    )
                } else {
                    val maxFileCount = data?.getInt("maxFileCount", 1) ?: 1
                    val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
                    getContentIntent.type = "video/*"
                    getContentIntent.putExtra(
                        Intent.EXTRA_ALLOW_MULTIPLE,
                        maxFileCount != 1
                    )
                    pickLauncher.launch(
                        Intent.createChooser(
                            getContentIntent,
                            getString(R.string.pick_file_title)
                        )
                    )
                }
            }

            PickType.COUNTRY -> {
                // The bundle must carry display and record strings; the editor's answer comes back
                // in the selected extra.
                pickLauncher.launch(FormIntents.openCountryEntryEditor(
                    requireActivity(),
                    data!!.getString("display")!!,
                    data.getString("record")!!
                ))
            }

            PickType.BARCODE -> {
                // Scanning needs the camera, so it shares the camera permission launcher and its
                // retry path.
                if(!PermissionDisclosureActivity.hasCameraPermission(context, true)) {
                    val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION
                    cameraStoragePermission.launch(
                        PermissionDisclosureActivity.launch(
                            requireContext(),
                            permissions.toTypedArray(),
                            permissions.toTypedArray(),
                            null
                        )
                    )
                } else {
                    pickLauncher.launch(Intent(context, BarcodeScannerActivity::class.java))
                }
            }

            PickType.CASCADE -> {
                pickLauncher.launch(
                    FormIntents.openCascadeEntryEditor(
                        requireActivity(),
                        data!!.getString("tag")!!,
                        data.getString("record")!!
                    )
                )
            }

            PickType.USER -> {
                // The user selector is a child dialog, not an activity, so its answer arrives in
                // onFragmentResult under the element tag. The listener is tied to the view
                // lifecycle and is removed when that lifecycle is destroyed.
                childFragmentManager.setFragmentResultListener(
                    pickerTag,
                    viewLifecycleOwner,
                    this@BaseEntryEditorFragment
                )
                val newFragment = FormUserSelectorFragment()
                if (data != null) {
                    // The element tag is written into the caller's own bundle, which then becomes
                    // the dialog's arguments; a null bundle leaves the dialog without arguments.
                    data.putString("ELEMENT_TAG", pickerTag)
                }
                newFragment.arguments = data
                newFragment.show(childFragmentManager, "FormUserSelectorFragment")
            }

            PickType.DATE -> {
                // With no bundle the picker opens on the current time; the chosen value comes back
                // through onDatePicked.
                val date = data?.getLong("date") ?: Date().time
                DatePickerFragment.create(date, false).show(childFragmentManager, "DatePickerFragment")
            }

            else -> {}
        }
    }

    /**
     * Accepts only a result keyed by the current element tag while a user pick is in progress; the
     * selection string defaults to empty when its key is missing.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == pickerTag) {
            when (pickerType) {
                 PickType.USER -> {
                    val selected = result.getString("SELECTED_USERS_ID", "")
                    builder.doPick(pickerTag, selected)
                }
                else -> {}
            }
        }
    }

    /**
     * Nothing is stored when the picker is dismissed, so the element keeps its previous value.
     */
    override fun onDismissed() {
        //Ignore
    }

    /**
     * Stores the picked time in milliseconds for the element that opened the date picker.
     */
    override fun onDatePicked(dateInMillis: Long) {
        builder.doPick(pickerTag, dateInMillis)
    }

}
