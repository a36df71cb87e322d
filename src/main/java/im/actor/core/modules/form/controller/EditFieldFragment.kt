package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.view.adapter.CascadeLevelAdapter
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.util.StringUtil
import im.actor.core.utils.IOUtils
import im.actor.core.utils.retrieveFileName
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import im.actor.sdk.util.Files
import im.actor.sdk.util.visible
import java.io.File
import java.math.BigDecimal

// Edits a single form field; the result launchers below handle display conditions,
// table schema, computation formula, permission and help photo/video results.
class EditFieldFragment: BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>(true) {

    private lateinit var model: FormElement
    private var insideTable: Boolean = false
    private var cascadeViewModel: CascadeViewModel? = null
    private var cascadeLevelAdapter: CascadeLevelAdapter? = null
    private var isUpdate = false
    private var externalPhoto: String? = null
    private var externalVideo: String? = null
    private var pageTag: String? = null
    /**
     * Launchers are registered as property initialisers so they exist before the fragment is
     * created, as the result API requires.
     */
    private val conditionsEditLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A deletion flag wins over any result extra and clears the conditions.
                    if (result.data?.extras?.getBoolean("deleted") == true) {
                        model.displayConditions = null
                    } else {
                        val data =
                            result.data?.extras?.getSerializable("result") as? DisplayCondition

                        // A result that is missing or not a DisplayCondition leaves the existing
                        // conditions untouched.
                        data?.let {
                            model.displayConditions =
                                JsonProcessor.getDisplayConditionsJson(data)
                        }
                    }
                    // The display refreshes after both deletion and update.
                    bindDisplayCondition()
                }
            }


    /**
     * 1048576 is 1024 × 1024, so a byte count divided by it is in mebibytes, e.g. 3145728 bytes
     * gives 3.
     */
    private val FILE_SIZE_CONVERTOR = BigDecimal(1048576)
    private var isCollapsed = true
    var selectedFileFormat = arrayListOf<String>()

    private var editTableFieldActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val tableSchema = it.data!!.getStringExtra("tableSchema")
                // A null or empty schema keeps the current one.
                if (!StringUtil.isNullOrEmpty(tableSchema)) {
                    model.schema = tableSchema
                }
            }
        }


    private var editComputationFormulaActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val resultFormula = it.data!!.getStringExtra("result")
                if (!StringUtil.isNullOrEmpty(resultFormula)) {
                    // ext is created on first write so existing entries are kept when it already
                    // exists.
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext!!["computationFormula"] = resultFormula
                }
            }
        }

    private val imageCapturePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The result code is not checked; capture starts only if the camera permission is held
            // when this returns.
            if (PermissionDisclosureActivity.hasCameraPermission(context)) {
                startImageCapture()
            }
        }

    private val videoCapturePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
                if (PermissionDisclosureActivity.hasCameraPermission(context)) {
                    startVideoCapture()
                }
            }

    private val galleryPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())  {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            // The mimeTypes extra picks which picker to reopen; any other value or a missing extra
            // does nothing.
            when (it.data?.getStringExtra("mimeTypes")){
                "image/*" -> startPhotoIntent()
                "video/*" -> startVideoIntent()
            }
        }
    }

    private val requestPhoto: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {

                val uri = it.data?.data
                if (uri != null) {

                    val fileManager = requireContext().contentResolver
                    // The extension is null when the content type is unknown or has no mapping,
                    // and is passed on unchanged.
                    val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                        fileManager.getType(uri)
                    )
                    // Only the last path segment of the reported name is used, and a null, empty,
                    // "." or ".." name falls back to "form", e.g. "a/b/clip.jpg" gives "clip.jpg".
                    val intuitiveName = baseName(uri.retrieveFileName(fileManager))
                    val tempFile = File(Files.getExternalTempFile(intuitiveName ?: "form", type))
                    tempFile.createNewFile()
                    IOUtils.copy(uri, tempFile, requireContext())
                    binding!!.helpPhotoIV.visibility = View.VISIBLE

                    if (tempFile.exists()) {
                        binding!!.helpPhotoIV.visible()
                        binding!!.helpPhotoIV.invisibleIcon()
                        binding!!.helpPhotoIV.bindImageWithUri(tempFile.path)
                        if (model.ext == null) {
                            model.ext = HashMap()
                        }
                        // Photo and video results share the localPath key, so the most recent pick
                        // replaces any earlier one.
                        model.ext?.put("localPath", tempFile.path)
                    }
                }
            }
        }

    private val requestVideo: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val uri = it.data?.data

                if (uri != null) {

                    val fileManager = requireContext().contentResolver
                    val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                        fileManager.getType(uri)
                    )
                    val intuitiveName = baseName(uri.retrieveFileName(fileManager))
                    val tempFile = File(Files.getExternalTempFile(intuitiveName ?: "form", type))
                    tempFile.createNewFile()
                    IOUtils.copy(uri, tempFile, requireContext())
                    val metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(tempFile.path)
                    // Duration metadata is in milliseconds and integer division truncates it to
                    // whole seconds, e.g. 12500 ms becomes 12; a missing duration throws on the !!
                    // here.
                    val duration = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )!!.toLong() / 1000
                    // The frame at time 0 serves as the preview thumbnail; a video with no
                    // decodable frame throws here.
                    val image = metaRetriever.getFrameAtTime(0)!!
                    binding!!.helpVideoIV.visibility = View.VISIBLE

                    binding!!.helpVideoIV.bindImage(image, duration.toInt())
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext?.put("localPath", tempFile.path)
                }
            }
        }

    private val requestImageCapture: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The capture writes to the path prepared before launch; with no path there is
                // nothing to read back.
                val photoPath = externalPhoto
                if (photoPath != null) {
                    val image = File(photoPath)
                    val uri = Uri.fromFile(image)
                    binding!!.helpPhotoIV.visibility = View.VISIBLE

                    val fileManager = requireContext().contentResolver
                    val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                        fileManager.getType(uri)
                    )
                    val intuitiveName = baseName(uri.retrieveFileName(fileManager))
                    val tempFile = File(Files.getExternalTempFile(intuitiveName ?: "form", type))
                    tempFile.createNewFile()
                    IOUtils.copy(uri, tempFile, requireContext())
                    // Unlike the gallery result, localPath is recorded below whether or not the
                    // copy exists.
                    if (tempFile.exists()) {
                        binding!!.helpPhotoIV.visible()
                        binding!!.helpPhotoIV.invisibleIcon()

                        binding!!.helpPhotoIV.bindImageWithUri(tempFile.path)
                    }
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext?.put("localPath", tempFile.path)
                }
            }
        }
    private val requestVideoCapture: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val videoPath = externalVideo
                if (videoPath != null) {
                    val video = File(videoPath)
                    val uri = Uri.fromFile(video)

                    val fileManager = requireContext().contentResolver

                    val intuitiveName = baseName(uri.retrieveFileName(fileManager))
                    // The extension is fixed to mp4 because the content type of the captured file
                    // is not looked up here.
                    val tempFile = File(Files.getExternalTempFile(intuitiveName ?: "form", "mp4"))
                    tempFile.createNewFile()
                    IOUtils.copy(uri, tempFile, requireContext())
                    val metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(tempFile.path)
                    val duration = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )!!.toLong() / 1000
                    val image = metaRetriever.getFrameAtTime(0)!!
                    binding!!.helpVideoIV.visibility = View.VISIBLE

                    binding!!.helpVideoIV.bindImage(image, duration.toInt())
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext?.put("localPath", tempFile.path)
                }
            }
        }

    // Keeps only the last path segment of a reported file name.
    private fun baseName(name: String?): String? =
        name?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
}
