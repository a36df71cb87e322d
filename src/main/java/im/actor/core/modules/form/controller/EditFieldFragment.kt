/*
 * Lets a form builder create or edit one form field and stores the result in the module's
 * temporary item list. onCreate reads the launching intent and either loads an existing element by
 * tag or makes a new one, choosing the table list or the main list. bind fills every view from
 * that element and wires listeners, many of which write straight back into model.
 * bindCollapsedItems decides visibility from model.type, insideTable and isCollapsed. save
 * validates the views, writes them into model, adds or updates it in the temporary list and
 * finishes with RESULT_OK, while the result launchers declared as properties take results from
 * other screens and fill model.ext.
 */
package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.builder.model.BaseElementText
import im.actor.core.modules.form.builder.model.FormElementTextNumber
import im.actor.core.modules.form.builder.model.FormElementTextSingleLine
import im.actor.core.modules.form.builder.model.FormElementUser
import im.actor.core.modules.form.builder.model.FormElementVideo
import im.actor.core.modules.form.entity.CascadeLevel
import im.actor.core.modules.form.entity.DivisionDisplayModel
import im.actor.core.modules.form.entity.PhotoContent
import im.actor.core.modules.form.entity.VideoContent
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition
import im.actor.core.modules.form.util.DisplayConditionUtil
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.view.FormErrorDialog
import im.actor.core.modules.form.view.adapter.CascadeLevelAdapter
import im.actor.core.modules.form.view.adapter.FormRequestHeadersAdapter
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.util.StringUtil
import im.actor.core.utils.IOUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.utils.retrieveFileName
import im.actor.runtime.Log
import im.actor.runtime.http.HTTPError
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Files
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.view.searchablespinner.SpinnerDialog
import java.io.File
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
// Edits a single form field; the result launchers below handle display conditions,
// table schema, computation formula, permission and help photo/video results.
class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>(true) {


    /**
     * The element being edited. onCreate sets it, listeners in bind write into it as the user
     * types, and save may replace it several times with the result of a
     * toBaseFormElement/toFormElement round trip before storing it.
     */
    private lateinit var model: FormElement
    /**
     * Chooses between module.tempTableItemList and module.tempItemList for lookup, tag creation,
     * code checks, save and delete; it also hides admin, hide-char and display-condition options
     * in bindCollapsedItems.
     */
    private var insideTable: Boolean = false
    private var cascadeLevelAdapter: CascadeLevelAdapter? = null
    /**
     * True when an existing element was loaded by tag; it shows the delete menu item and makes
     * save call update instead of addItem.
     */
    private var isUpdate = false
    /**
     * Path prepared by selectImageInputType before a camera capture; startImageCapture hands it to
     * the camera app and requestImageCapture reads the captured photo back from it. externalVideo
     * plays the same role for video capture.
     */
    private var externalPhoto: String? = null
    private var externalVideo: String? = null
    /**
     * Page tag from the launching intent, kept null when missing or empty so that save and delete
     * only send "PARAM_4" back when a real tag exists.
     */
    private var pageTag: String? = null
    /**
     * Registered in a property initializer because AndroidX requires result launchers to be
     * registered before the fragment is started. The display-condition editor either reports a
     * deletion or returns the new condition as a Serializable extra.
     */
    private val conditionsEditLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A true "deleted" extra wins over any returned condition and clears the
                    // stored conditions.
                    if (result.data?.extras?.getBoolean("deleted") == true) {
                        model.displayConditions = null
                    } else {
                        // The safe cast yields null when the extra is missing or of another type;
                        // the let below then skips, so the previous conditions stay.
                        val data =
                            result.data?.extras?.getSerializable("result") as? DisplayCondition

                        data?.let {
                            model.displayConditions =
                                JsonProcessor.getDisplayConditionsJson(data)
                        }
                    }
                    // Runs in both branches so the condition summary and delete icon follow the
                    // new value.
                    bindDisplayCondition()
                }
            }


    /**
     * 1048576 is 1024 × 1024, the number of bytes in a megabyte. bind divides the stored byte
     * limit by it for display, and save multiplies the entered megabytes by it.
     */
    private val FILE_SIZE_CONVERTOR = BigDecimal(1048576)
    /**
     * Starts collapsed so most options are hidden; the "more options" view flips it and
     * bindCollapsedItems re-applies visibility.
     */
    private var isCollapsed = true
    /**
     * File extensions chosen for the file-type limit. The spinner dialog replaces it, and save
     * joins it into allowedTypes for types other than 13.
     */
    var selectedFileFormat = arrayListOf<String>()

    /**
     * The table schema editor returns a "tableSchema" string; a null or empty schema leaves
     * model.schema as it was.
     */
    private var editTableFieldActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The non-null assertion expects a RESULT_OK to carry a data intent.
                val tableSchema = it.data!!.getStringExtra("tableSchema")
                if (!StringUtil.isNullOrEmpty(tableSchema)) {
                    model.schema = tableSchema
                }
            }
        }


    /**
     * The formula editor returns the formula under "result", which is kept in model.ext under
     * "computationFormula"; the edit click passes that stored formula back in.
     */
    private var editComputationFormulaActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val resultFormula = it.data!!.getStringExtra("result")
                if (!StringUtil.isNullOrEmpty(resultFormula)) {
                    // ext is created lazily here and in many places below, because a new or loaded
                    // element may have none.
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    // A null or empty result is ignored, so an existing formula is never cleared
                    // from this path.
                    model.ext!!["computationFormula"] = resultFormula
                }
            }
        }

    /**
     * The permission screen's result code is ignored; the camera permission is checked again and
     * capture starts only if it was granted.
     */
    private val imageCapturePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (PermissionDisclosureActivity.hasCameraPermission(context)) {
                startImageCapture()
            }
        }

    /**
     * Same re-check as imageCapturePermissionLauncher, but starting video capture.
     */
    private val videoCapturePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
                if (PermissionDisclosureActivity.hasCameraPermission(context)) {
                    startVideoCapture()
                }
            }

    /**
     * After the permission screen returns, the picker to open is chosen by the "mimeTypes" extra
     * read from the result data; if it is missing or has another value, nothing opens.
     */
    private val galleryPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())  {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            when (it.data?.getStringExtra("mimeTypes")){
                "image/*" -> startPhotoIntent()
                "video/*" -> startVideoIntent()
            }
        }
    }

    /**
     * Gallery photo result: the picked content is copied into a temporary file so the element
     * keeps a local path, and the help photo view shows that copy.
     */
    private val requestPhoto: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {

                val uri = it.data?.data
                if (uri != null) {

                    val fileManager = requireContext().contentResolver
                    // The extension comes from the resolver's MIME type, for example "image/png"
                    // gives "png"; an unknown type gives null and is passed on as it is.
                    val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                        fileManager.getType(uri)
                    )
                    // baseName keeps only the last path segment, so "dir/pic.jpg" becomes
                    // "pic.jpg", and an empty, "." or ".." name becomes null, which falls back to
                    // "form".
                    val intuitiveName = baseName(uri.retrieveFileName(fileManager))
                    val tempFile = File(Files.getExternalTempFile(intuitiveName ?: "form", type))
                    tempFile.createNewFile()
                    // IOUtils.copy receives the content URI and the target file; the view binding
                    // below only runs when the copied file exists.
                    IOUtils.copy(uri, tempFile, requireContext())
                    binding!!.helpPhotoIV.visibility = View.VISIBLE

                    if (tempFile.exists()) {
                        binding!!.helpPhotoIV.visible()
                        binding!!.helpPhotoIV.invisibleIcon()
                        binding!!.helpPhotoIV.bindImageWithUri(tempFile.path)
                        if (model.ext == null) {
                            model.ext = HashMap()
                        }
                        // "localPath" is what bind and save look for on types 23 and 24 to know a
                        // help media file was chosen.
                        model.ext?.put("localPath", tempFile.path)
                    }
                }
            }
        }

    /**
     * Gallery video result: copied into a temporary file like requestPhoto, then a thumbnail and
     * duration are read from the copy for the help video view.
     */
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
                    // METADATA_KEY_DURATION is in milliseconds; dividing by 1000 truncates to
                    // whole seconds, so 65432 ms becomes 65.
                    val duration = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )!!.toLong() / 1000
                    // The frame at time 0 becomes the thumbnail; the retriever is released only
                    // after both the duration and the frame have been read.
                    val image = metaRetriever.getFrameAtTime(0)!!
                    metaRetriever.release()
                    binding!!.helpVideoIV.visibility = View.VISIBLE

                    binding!!.helpVideoIV.bindImage(image, duration.toInt())
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    // The video's local path shares the "localPath" key with photos, since one
                    // element only holds one help media file.
                    model.ext?.put("localPath", tempFile.path)
                }
            }
        }

    /**
     * Camera photo result: the camera app wrote into externalPhoto, and that file is copied again
     * into a temporary file named after it before being shown.
     */
    private val requestImageCapture: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                // externalPhoto is read into a local val so the null check holds for the rest of
                // the block.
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
                    if (tempFile.exists()) {
                        binding!!.helpPhotoIV.visible()
                        binding!!.helpPhotoIV.invisibleIcon()

                        binding!!.helpPhotoIV.bindImageWithUri(tempFile.path)
                    }
                    // Unlike requestPhoto, the path is stored even when the copied file does not
                    // exist.
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext?.put("localPath", tempFile.path)
                }
            }
        }
    /**
     * Camera video result: the capture in externalVideo is copied into a temporary file with a
     * fixed "mp4" extension, then its duration and first frame are read.
     */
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
                    // The extension is fixed because startVideoCapture created externalVideo with
                    // "mp4".
                    val tempFile = File(Files.getExternalTempFile(intuitiveName ?: "form", "mp4"))
                    tempFile.createNewFile()
                    IOUtils.copy(uri, tempFile, requireContext())
                    val metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(tempFile.path)
                    val duration = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )!!.toLong() / 1000
                    val image = metaRetriever.getFrameAtTime(0)!!
                    metaRetriever.release()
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

    /**
     * Created in onCreate from this fragment's ViewModelProvider.
     */
    private lateinit var cascadeViewModel: CascadeViewModel
    /**
     * Reads the intent extras: "PARAM_1" is the tag of an existing element, "PARAM_2" the type for
     * a new one, "PARAM_3" whether the element lives inside a table and "PARAM_4" the page tag.
     */
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        cascadeViewModel = ViewModelProvider(this).get(CascadeViewModel::class.java)
        val tag: String? = requireActivity().intent?.getStringExtra("PARAM_1")
        val type: Int? = requireActivity().intent?.getIntExtra("PARAM_2", 0)
        insideTable = requireActivity().intent?.getBooleanExtra("PARAM_3", false)!!
        pageTag = requireActivity().intent?.getStringExtra("PARAM_4") ?: null
        // An empty page tag is folded into null so the result intents later carry no empty
        // "PARAM_4".
        if (pageTag.isNullOrEmpty()) {
            pageTag = null
        }
        // A non-blank tag means editing: the element is fetched from the table list or the main
        // list according to insideTable.
        if (!tag.isNullOrBlank()) {
            isUpdate = true
            model = if (insideTable) {
                module.tempTableItemList.getItem(tag)
            } else {
                module.tempItemList.getItem(tag)
            }
        } else if (type != null) {
            // Otherwise a new element is built with the requested type and a tag from uniqueTag of
            // the list it will be added to.
            isUpdate = false
            val element = FormElement()
            element.type = type
            if (insideTable) {
                element.tag = module.tempTableItemList.uniqueTag()
            } else {
                element.tag = module.tempItemList.uniqueTag()
            }

            // For types 14 and 17 new elements start with gallery choice enabled; every other type
            // starts with it off.
            element.canChooseFromGallery = type == 14 || type == 17
            model = element
        } else {
            // With neither a tag nor a type the activity is closed.
            finishActivity()
        }
        // The title comes from the element type, so it needs model to be set by one of the
        // branches above.
        setTitle(Formatter.getElementNameByType(context, model.type))
    }

    /**
     * Inflated without attaching to the container; the fragment framework adds the root view
     * itself.
     */
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FormBuilderEditFieldFragBinding {
        return FormBuilderEditFieldFragBinding.inflate(inflater, container, false)
    }


    /**
     * bind runs once the views exist; it reads model, which onCreate set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(model)
    }




    /**
     * Sets every editor view from model and installs the listeners. Most listeners are added after
     * the initial state is set, so loading does not trigger them; where the order is reversed the
     * listener runs once during binding. Ends with display conditions and visibility.
     */
    private fun bind(model: FormElement) {
        // setup color picker
        val colors = arrayListOf(ActorStyle.getBackgroundColor(requireContext()))
        // The picker offers the theme background color first, followed by the colors from
        // R.array.note_colors.
        val extraColors = resources.getIntArray(R.array.note_colors).toList()
        colors.addAll(extraColors)
        binding.formBuilderColorCP.setColors(colors.toIntArray())

        // Applied before any text is set; it only changes typefaces.
        makeBold()

        // bind element hint
        binding.formBuilderFieldHintTV.text = Formatter.getElementHintByType(requireContext(), model.type)

        // bind more options button
        binding.formBuilderMoreOptionsTV.setOnClickListener {
            // Only the flag changes here; bindCollapsedItems reapplies every visibility rule for
            // the current type.
            isCollapsed = !isCollapsed
            bindCollapsedItems(model)
        }

        // bind fields
        // set UI title mode
        if (model.type == 15) {
            // Type 15 gets a multi-line title with no enter action and the color picker; other
            // types get a single-line title with a Done action.
            binding.formBuilderTitleET.apply {
                isSingleLine = false
                maxLines = Int.MAX_VALUE
                inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE
                imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
            }

            // bind color
            binding.formBuilderColorCP.setOnColorSelectedListener {
                updateColor(it)
            }

            // A blank stored color selects the background color, matching updateColor storing null
            // for colors that mean "no custom color".
            if (model.color.isNullOrBlank()) {
                binding.formBuilderColorCP.setSelectedColor(ActorStyle.getBackgroundColor(requireContext()))
            } else {
                binding.formBuilderColorCP.setSelectedColor(LayoutUtil.parseColor(model.color))
            }
        } else {
            binding.formBuilderTitleET.apply {
                isSingleLine = true
                maxLines = 1
                inputType = EditorInfo.TYPE_CLASS_TEXT
                imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }

        // bind text type
        binding.formBuilderTextTypeRG.apply {
            // Types 1 and 2 share one editor: switching the radio button changes model.type in
            // place, re-runs the visibility rules and rebuilds the default value element for the
            // new type.
            if (model.type == 1 || model.type == 2) {
                visible()
                check(if (model.type == 1) R.id.formBuilderTextTypeSingleRB else R.id.formBuilderTextTypeMultiRB)

                setOnCheckedChangeListener { _, checkedId ->
                    model.type =
                        if (checkedId == R.id.formBuilderTextTypeSingleRB) 1 else 2

                    bindCollapsedItems(model)
                    updateDefaultValue()
                }
            } else {
                // The listener is removed before hiding, so the group has no handler for other
                // types.
                setOnCheckedChangeListener(null)
                gone()
            }
        }

        // bind choice type
        binding.formBuilderChoiceTypeRG.apply {
            // Types 9 and 10 switch between each other the same way; only the default value is
            // rebuilt, because bindCollapsedItems treats both alike.
            if (model.type == 9 || model.type == 10) {
                visible()
                check(if (model.type == 9) R.id.formBuilderChoiceTypeSingleRB else R.id.formBuilderChoiceTypeMultiRB)

                setOnCheckedChangeListener { _, checkedId ->
                    model.type =
                        if (checkedId == R.id.formBuilderChoiceTypeSingleRB) 9 else 10

                    updateDefaultValue()
                }
            } else {
                setOnCheckedChangeListener(null)
                gone()
            }
        }

        // bind table option
        if (model.type == 20) {
            binding.formBuilderTableContainerLL.visible()
        } else {
            binding.formBuilderTableContainerLL.gone()
        }
        // The table editor receives the tag and current schema; its answer comes back through
        // editTableFieldActivityLauncher.
        binding.formBuilderEditTableIV.setOnClickListener {
            editTableFieldActivityLauncher.launch(
                FormIntents.openTableEditor(
                    activity,
                    model.tag,
                    model.schema
                )
            )
        }

        // computation formula
        binding.formBuilderEditComputationalIV.setOnClickListener {
            // The formula editor also receives insideTable, and its answer comes back through
            // editComputationFormulaActivityLauncher.
            editComputationFormulaActivityLauncher.launch(
                FormIntents.openFormulaEditor(
                    activity,
                    model.tag,
                    model.ext?.get("computationFormula"),
                    insideTable
                )
            )
        }

        // bind title
        binding.formBuilderTitleET.apply {
            // Title and hint are written into model on every change, and save copies them from the
            // views again before storing.
            setText(model.title)
            doAfterTextChanged {
                model.title = it?.toString()
            }
        }

        // bind hint
        binding.formBuilderHintET.apply {
            setText(model.hint)
            doAfterTextChanged {
                model.hint = it?.toString()
            }
        }

        // bind code
        with(binding.formBuilderCodeET) {
            // The code is not written back while typing; save compares the view with model.code
            // for the uniqueness check and only then copies it.
            setText(model.code)
        }

        // bind options
        if (model.options != null) {
            // Duplicates are removed when showing the options, one per line, so ["a","b","a"]
            // shows as "a\nb".
            val text = TextUtils.join("\n", model.options!!.distinct())
            binding.formBuilderOptionsET.setText(text)
        }
        // Every edit re-splits the text by newline into model.options and rebuilds the default
        // value element, which can depend on the options.
        binding.formBuilderOptionsET.doAfterTextChanged {
            model.options = it?.toString()?.split("\n")?.toTypedArray()
            updateDefaultValue()
        }

        // bind flags
        binding.formBuilderFlagsIsJustShowForNonAdminCB.apply {
            // The simple flags write straight into model when toggled; the container click
            // handlers below only toggle their checkbox, so the same listeners run.
            isChecked = model.justShowForNonAdmin
            setOnCheckedChangeListener { _, justShow ->
                model.justShowForNonAdmin = justShow
            }
        }
        binding.formBuilderFlagsRequiredCB.apply {
            isChecked = model.required
            setOnCheckedChangeListener { _, required ->
                model.required = required
            }
        }
        binding.formBuilderFlagsInSummaryContainerCL.setOnClickListener {
            binding.formBuilderFlagsInSummaryCB.toggle()
        }
        binding.formBuilderFlagsInSummaryCB.apply {
            isChecked = model.inSummary
            setOnCheckedChangeListener { _, inSummary ->
                model.inSummary = inSummary
            }
        }
        binding.formBuilderFlagsForAdminContainerCL.setOnClickListener {
            binding.formBuilderFlagsForAdminCB.toggle()
        }
        binding.formBuilderFlagsForAdminCB.apply {
            isChecked = model.forAdmin
            // The two show/hide radio buttons are usable only while the admin flag is checked.
            binding.formBuilderForAdminShowToUserRB.isEnabled = isChecked
            binding.formBuilderForAdminHideForUserRB.isEnabled = isChecked

            setOnCheckedChangeListener { _, forAdmin ->
                model.forAdmin = forAdmin
                binding.formBuilderForAdminShowToUserRB.isEnabled = forAdmin
                binding.formBuilderForAdminHideForUserRB.isEnabled = forAdmin
            }
        }

        // This group and formBuilderFlagsReadOnlyForNonAdminsCB both write
        // model.readOnlyForNonAdmins, so whichever was changed last decides the saved value.
        binding.formBuilderForAdminRG.apply {
            check(
                when (model.readOnlyForNonAdmins) {
                    true -> R.id.formBuilderForAdminShowToUserRB
                    false -> R.id.formBuilderForAdminHideForUserRB
                }
            )
        }.setOnCheckedChangeListener { group, checkedId ->
            model.readOnlyForNonAdmins = checkedId == R.id.formBuilderForAdminShowToUserRB
        }

        binding.formBuilderFlagsHideCharContainerCL.setOnClickListener {
            binding.formBuilderFlagsHideCharCB.toggle()
        }

        binding.formBuilderFlagsHideCharCB.apply {
            // The stored hide-char setting lives in the typed element, so model is converted with
            // toBaseFormElement for types 1 and 3; other types start unchecked.
            isChecked = when (model.type) {
                1 -> {
                    (model.toBaseFormElement(requireContext()) as FormElementTextSingleLine).isHideChar
                }
                3 -> {
                    (model.toBaseFormElement(requireContext()) as FormElementTextNumber).isHideChar
                }
                else -> false
            }

            // Hide-char and mask exclude each other: checking hide-char unchecks the mask, whose
            // listener then hides the mask input.
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    binding.formBuilderMaskCB.isChecked = false
                }
            }
        }

        binding.formBuilderFlagsReadOnlyForNonAdminsContainerCL.setOnClickListener {
            binding.formBuilderFlagsReadOnlyForNonAdminsCB.toggle()
        }
        binding.formBuilderFlagsReadOnlyForNonAdminsCB.apply {
            isChecked = model.readOnlyForNonAdmins
            setOnCheckedChangeListener { _, readOnlyForNonAdmins ->
                model.readOnlyForNonAdmins = readOnlyForNonAdmins
            }
        }

        binding.formBuilderMaxUserCountContainerCL.setOnClickListener {
            binding.formBuilderMaxUserCountCB.toggle()
        }

        // bind flags can choose from gallery
        binding.formBuilderFlagsCanChooseFromGalleryContainerCL.setOnClickListener {
            binding.formBuilderFlagsCanChooseFromGalleryCB.toggle()
        }

        binding.formBuilderMaxFileCountContainerCL.setOnClickListener {
            binding.formBuilderMaxFileCountCB.toggle()
        }

        // Video validations
        binding.formBuilderVideoDurationLimitContainerCL.setOnClickListener {
            binding.formBuilderVideoDurationLimitCB.toggle()
        }

        // File validations
        binding.formBuilderFileSizeLimitContainerCL.setOnClickListener {
            binding.formBuilderFileSizeLimitCB.toggle()
        }

        binding.formBuilderFileTypesContainerCL.setOnClickListener {
            binding.formBuilderFileTypesCB.toggle()
        }

        // Text validations
        binding.formBuilderValidationMobileContainerCL.setOnClickListener {
            binding.formBuilderValidationMobileCB.toggle()
        }

        binding.formBuilderValidationMinContainerCL.setOnClickListener {
            binding.formBuilderValidationMinCB.toggle()
        }

        binding.formBuilderValidationMaxContainerCL.setOnClickListener {
            binding.formBuilderValidationMaxCB.toggle()
        }

        binding.formBuilderValidationRegexContainerCL.setOnClickListener {
            binding.formBuilderValidationRegexCB.toggle()
        }

        binding.formBuilderMaskContainerCL.setOnClickListener {
            binding.formBuilderMaskCB.toggle()
        }

        binding.formBuilderFlagsReadOnlyContainerCL.setOnClickListener {
            binding.formBuilderFlagsReadOnlyCB.toggle()
        }

        // Mobile validation is loaded only for type 3, from the "isMobileValidation" ext entry;
        // toBoolean gives false for a missing value.
        if (model.type == 3) {
            binding.formBuilderValidationMobileCB.isChecked =
                model.ext?.get("isMobileValidation").toBoolean()
        }
        // Mobile validation excludes min, max, regex and mask. Unchecking those boxes runs their
        // own listeners, which hide their inputs and clear min, max and regex text.
        binding.formBuilderValidationMobileCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderValidationMinCB.isChecked = false
                binding.formBuilderValidationMaxCB.isChecked = false
                binding.formBuilderValidationRegexCB.isChecked = false
                binding.formBuilderMaskCB.isChecked = false
            }
        }

        binding.formBuilderValidationMinET.setText(model.ext?.get("minValidation"))
        // The box starts checked only when a non-blank stored value exists, and its input is made
        // visible only in that case.
        binding.formBuilderValidationMinCB.isChecked = !model.ext?.get("minValidation")
            .isNullOrBlank()


        if (binding.formBuilderValidationMinCB.isChecked)
            binding.formBuilderValidationMinET.visible()
        // Checking min unchecks mobile, regex and mask but leaves max alone; unchecking min hides
        // and empties the input, so save reads no value.
        binding.formBuilderValidationMinCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderValidationMinET.visible()
                binding.formBuilderValidationMobileCB.isChecked = false
                binding.formBuilderValidationRegexCB.isChecked = false
                binding.formBuilderMaskCB.isChecked = false
            } else {
                binding.formBuilderValidationMinET.gone()
                binding.formBuilderValidationMinET.setText("")
            }
        }

        binding.formBuilderValidationMaxET.setText(model.ext?.get("maxValidation"))
        binding.formBuilderValidationMaxCB.isChecked =
            !model.ext?.get("maxValidation").isNullOrBlank()

        if (binding.formBuilderValidationMaxCB.isChecked)
            binding.formBuilderValidationMaxET.visible()
        // Max mirrors min: it excludes mobile, regex and mask and clears its text when unchecked.
        binding.formBuilderValidationMaxCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderValidationMaxET.visible()
                binding.formBuilderValidationMobileCB.isChecked = false
                binding.formBuilderValidationRegexCB.isChecked = false
                binding.formBuilderMaskCB.isChecked = false
            } else {
                binding.formBuilderValidationMaxET.gone()
                binding.formBuilderValidationMaxET.setText("")
            }
        }

        binding.formBuilderValidationRegexET.setText(model.ext?.get("regexValidation"))
        binding.formBuilderValidationRegexCB.isChecked =
            !model.ext?.get("regexValidation").isNullOrBlank()

        if (binding.formBuilderValidationRegexCB.isChecked)
            binding.formBuilderValidationRegexET.visible()
        // Regex excludes the price flag, mobile, min, max and mask, so a field keeps at most one
        // of these kinds of checks.
        binding.formBuilderValidationRegexCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderFlagsIsPriceCB.isChecked = false
                binding.formBuilderValidationRegexET.visible()
                binding.formBuilderValidationMobileCB.isChecked = false
                binding.formBuilderValidationMinCB.isChecked = false
                binding.formBuilderValidationMaxCB.isChecked = false
                binding.formBuilderMaskCB.isChecked = false
            } else {
                binding.formBuilderValidationRegexET.gone()
                binding.formBuilderValidationRegexET.setText("")
            }
        }



        // Both help media targets use the same camera-or-gallery chooser and differ only by the
        // MIME pattern passed in.
        binding.helpPhotoCV.setOnClickListener {
            selectImageInputType("image/*")
        }

        binding.formBuilderHelpVideoTypeCL.setOnClickListener {
            selectImageInputType("video/*")
        }

        // bind mask
        val maskText =
            if (model.type == 1) (model.toBaseFormElement(requireContext()) as FormElementTextSingleLine).mask else null
        // The stored mask exists only on type 1 elements; other types start with an empty mask.
        binding.formBuilderMaskET.setText(maskText)
        binding.formBuilderMaskCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderFlagsHideCharCB.isChecked = false
                binding.formBuilderFlagsIsPriceCB.isChecked = false

                binding.formBuilderValidationMobileCB.isChecked = false
                binding.formBuilderValidationMinCB.isChecked = false
                binding.formBuilderValidationMaxCB.isChecked = false
                binding.formBuilderValidationRegexCB.isChecked = false


                binding.formBuilderMaskET.visible()
                binding.formBuilderMaskHelpTV.visible()
            } else {
                binding.formBuilderMaskET.gone()
                binding.formBuilderMaskHelpTV.gone()
            }
        }
        // Set after the listener so a stored mask shows its input and help text; the listener also
        // unchecks hide-char, price, min, max, regex and mobile, which were set above.
        binding.formBuilderMaskCB.isChecked = !maskText.isNullOrEmpty()


        binding.formBuilderFlagsReadOnlyCB.apply {
            isChecked = model.readOnly
            setOnCheckedChangeListener { _, readOnly ->
                model.readOnly = readOnly
            }
        }

        // The headers list is shown only while the validation URL has text.
        binding.formBuilderValidationByClickET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if (text.isNullOrEmpty())
                    binding.formBuilderValidationByClickHeadersContainerCL.gone()
                else
                    binding.formBuilderValidationByClickHeadersContainerCL.visible()
            }

        })

        // Setting the text after the watcher is installed runs afterTextChanged, so a stored URL
        // shows its headers section at once.
        binding.formBuilderValidationByClickET.setText(model.validationUrl)

        // Adds an empty header row; save drops rows whose key and value are both blank before
        // validating.
        binding.formBuilderValidationByClickHeaderAddIV.setOnClickListener {
            (binding.formBuilderValidationByClickHeaderRV.adapter as FormRequestHeadersAdapter).addItem()
        }
        binding.formBuilderValidationByClickHeaderRV.run {
            layoutManager = LinearLayoutManager(context)
            // The adapter starts from model.validationHeaders; save reads its items back instead
            // of model.
            adapter = FormRequestHeadersAdapter(model.validationHeaders)
        }



        // Autocomplete is read for the text-like types, whose typed element is a BaseElementText
        // carrying the URL and headers.
        if (model.type in listOf(4, 2, 3, 6, 5, 1)) {
            val (url, headers) = (model.toBaseFormElement(requireContext()) as BaseElementText).let {
                Pair(it.autoCompleteUrl, it.autoCompleteHeaders)
            }

            binding.formBuilderAutoCompleteET.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val text = s?.toString()
                    if (text.isNullOrEmpty())
                        binding.formBuilderAutoCompleteHeadersContainerCL.gone()
                    else
                        binding.formBuilderAutoCompleteHeadersContainerCL.visible()
                }
            })

            // Set after the watcher, as with the validation URL, so a stored autocomplete URL
            // reveals its headers.
            binding.formBuilderAutoCompleteET.setText(url)

            binding.formBuilderAutoCompleteHeaderAddIV.setOnClickListener {
                (binding.formBuilderAutoCompleteHeaderRV.adapter as FormRequestHeadersAdapter).addItem()
            }
            binding.formBuilderAutoCompleteHeaderRV.run {
                layoutManager = LinearLayoutManager(context)
                adapter = FormRequestHeadersAdapter(headers)
            }
        }

        // Must come after the options and type editors are bound, because the default value
        // element is built from model.
        bindDefaultValue()

        // For type 18 the typed FormElementUser supplies the stored maximum user count.
        if (model.type == 18) {
            val formElementUser =
                model.toBaseFormElement(requireContext()) as FormElementUser
            binding.formBuilderMaxUserCountCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    binding.formBuilderMaxUserCountET.visible()
                } else {
                    binding.formBuilderMaxUserCountET.gone()
                }
            }
            // Set after the listener so a stored count makes its input visible.
            binding.formBuilderMaxUserCountCB.isChecked = formElementUser.maxUserCount != null
            binding.formBuilderMaxUserCountET.setText(
                formElementUser.maxUserCount?.toString() ?: ""
            )
        }

        binding.formBuilderFlagsCanChooseFromGalleryCB.apply {
            isChecked = model.canChooseFromGallery
            setOnCheckedChangeListener { _, canChooseFromGallery ->
                model.canChooseFromGallery = canChooseFromGallery
            }
        }

        // bind drop box

        val file =
            if (model.type == 13 || model.type == 14 || model.type == 17)
                // Types 13, 14 and 17 are read as BaseElementDocument to load their file limits;
                // for other types the three limits stay null.
                model.toBaseFormElement(requireContext()) as BaseElementDocument
            else
                null

        // Destructured with var so the three stored limits can be read in the branches below; null
        // means no limit is set.
        var (fileMaxCount, fileSizeLimit, allowedTypesList) = Triple(
            file?.maxFileCount,
            file?.fileSizeLimit,
            file?.allowedTypesList
        )

        // Type 17 also has a duration limit, read from FormElementVideo.
        if (model.type == 17) {
            val formElementVideo =
                model.toBaseFormElement(requireContext()) as FormElementVideo
            binding.formBuilderVideoDurationLimitCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    binding.formBuilderVideoDurationLimitET.visible()
                } else {
                    binding.formBuilderVideoDurationLimitET.gone()
                }
            }
            // The box is checked only when a duration is stored, and the listener above has
            // already been installed, so its input shows.
            binding.formBuilderVideoDurationLimitCB.isChecked =
                formElementVideo.durationLimit != null
            binding.formBuilderVideoDurationLimitET.setText(
                formElementVideo.durationLimit?.toString() ?: ""
            )
        }

        binding.formBuilderFileSizeLimitCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderFileSizeLimitET.visible()
            } else {
                binding.formBuilderFileSizeLimitET.gone()
            }
        }
        binding.formBuilderFileSizeLimitCB.isChecked = fileSizeLimit != null
        // The stored limit in bytes is shown in megabytes rounded up to one decimal; 1572864 shows
        // as "1.5" and 1000000 shows as "1.0". Dividing by a power of two always ends in a finite
        // decimal, so divide does not throw here.
        val fileSizeInMBytes =
            if (fileSizeLimit != null) BigDecimal.valueOf(fileSizeLimit.toLong())
                .divide(FILE_SIZE_CONVERTOR).setScale(1, RoundingMode.UP).toString() else ""
        binding.formBuilderFileSizeLimitET.setText(fileSizeInMBytes)

        //bind mfc
        binding.formBuilderMaxFileCountCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderMaxFileCountET.visible()
            } else {
                binding.formBuilderMaxFileCountET.gone()
            }
        }
        // As with the size limit, the count input is visible only when a count is stored.
        binding.formBuilderMaxFileCountCB.isChecked = fileMaxCount != null
        binding.formBuilderMaxFileCountET.setText(
            if (fileMaxCount != null) fileMaxCount.toString() else ""
        )

        // Type 13 takes allowed types as free text; the other file types use the tappable summary
        // that opens a multi-choice dialog.
        binding.formBuilderFileTypesCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (model.type == 13) {
                    binding.formBuilderFileTypesET.visible()
                } else {
                    binding.formBuilderFileTypesSelectedTV.visible()
                }
            } else {
                if (model.type == 13) {
                    binding.formBuilderFileTypesET.gone()
                } else {
                    binding.formBuilderFileTypesSelectedTV.gone()
                }
            }
        }

        // The stored list is cast to ArrayList so the spinner can use it as its current selection;
        // no stored list starts empty.
        selectedFileFormat = (allowedTypesList ?: arrayListOf()) as ArrayList<String>
        binding.formBuilderFileTypesCB.isChecked = selectedFileFormat.isNotEmpty()
        binding.formBuilderFileTypesSelectedTV.text = selectedFileFormat.joinToString(", ")
        binding.formBuilderFileTypesET.setText(selectedFileFormat.joinToString(","))

        // Candidate extensions for the dialog: type 17 offers the video list, every other type the
        // image list.
        val supportedImageFileTypes = arrayListOf("tif", "tiff", "bmp", "jpg, jpeg", "gif", "png", "eps", "webp", "heif", "svg", "raw")
        val supportedVideoFileTypes = arrayListOf("mp4", "mov", "wmv", "avi", "mkv", "webm", "flv", "mts", "mpeg", "mpg")
        // The dialog's callback replaces selectedFileFormat and refreshes both the summary and the
        // free-text field, so both agree whichever one save reads.
        binding.formBuilderFileTypesSelectedTV.setOnClickListener {
            val spinnerList = when (model.type) {
                17 -> supportedVideoFileTypes
                else -> supportedImageFileTypes
            }
            SpinnerDialog(
                requireContext(),
                spinnerList,
                getString(R.string.form_elm_file_type_empty),
                true,
                true,
                selectedFileFormat,
                false,
                true,
                null
            ) { selectedItems ->
                selectedFileFormat = ArrayList(selectedItems)
                binding.formBuilderFileTypesSelectedTV.text = selectedFileFormat.joinToString(", ")
                binding.formBuilderFileTypesET.setText(selectedFileFormat.joinToString(","))
            }.showSpinnerDialog()
        }

        // The price flag is stored at once and excludes the mask, like hide-char.
        binding.formBuilderFlagsIsPriceCB.apply {
            isChecked = model.isPrice
            setOnCheckedChangeListener { _, isChecked ->
                model.isPrice = isChecked
                if (isChecked) {
                    binding.formBuilderMaskCB.isChecked = false
                }
            }
        }

        // "current" is kept in ext as the string "true" or "false"; a missing entry reads as
        // unchecked, and toggling rebuilds the default value element.
        binding.formBuilderFlagsIsCurrentCB.apply {
            isChecked =
                model.ext?.let {
                    it["current"] == "true"
                } ?: false
            setOnCheckedChangeListener { _, checked ->
                if (model.ext == null) {
                    model.ext = hashMapOf()
                }
                model.ext!!["current"] = if (checked) "true" else "false"
                updateDefaultValue()
            }
        }

        // "manualBarcode" follows the same string-flag pattern as "current".
        binding.formBuilderFlagsManualBarcodeCB.apply {
            isChecked = model.ext?.let {
                it["manualBarcode"] == "true"
            } ?: false
            setOnCheckedChangeListener { _, checked ->
                if (model.ext == null) {
                    model.ext = hashMapOf()
                }

                model.ext!!["manualBarcode"] = if (checked) "true" else "false"
                updateDefaultValue()
            }
        }

        // The stored division display is loaded before the chain listeners below are installed, so
        // a saved combination appears exactly as stored.
        if (model.display != null) {
            JsonProcessor.getDivisionsFromDisplay(model.display!!).apply {
                binding.formCDProvinceCB.isChecked = province
                binding.formCDTownshipCB.isChecked = township
                binding.formCDCityCB.isChecked = city
                binding.formCDDistrictCB.isChecked = district
                binding.formCDVillageCB.isChecked = village
            }
        }

        // These listeners keep the levels nested. Unchecking province clears township; township
        // pulls in province and, when cleared, clears city and district; city and district pull in
        // township; district clears village; and village pulls in district, so checking village
        // alone ends with district, township and province checked too.
        binding.formCDProvinceCB.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                binding.formCDTownshipCB.isChecked = false
            }
        }
        binding.formCDTownshipCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formCDProvinceCB.isChecked = true
            } else {
                binding.formCDCityCB.isChecked = false
                binding.formCDDistrictCB.isChecked = false
            }
        }
        binding.formCDCityCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formCDTownshipCB.isChecked = true
            }
        }
        binding.formCDDistrictCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formCDTownshipCB.isChecked = true
            } else {
                binding.formCDVillageCB.isChecked = false
            }
        }
        binding.formCDVillageCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formCDDistrictCB.isChecked = true
            }
        }

        // The condition editor receives the current conditions parsed from JSON and the element
        // tag; its answer returns through conditionsEditLauncher.
        binding.formBuilderEditDisplayConditionsIV.setOnClickListener {
            conditionsEditLauncher.launch(
                FormIntents.openEditCondition(
                    requireActivity(),
                    JsonProcessor.getDisplayConditionsFromJson(model.displayConditions),
                    model.tag
                )
            )
        }

        // Deleting clears the JSON at once and refreshes the summary; save only checks conditions
        // that exist.
        binding.formBuilderDeleteDisplayConditionsIV.setOnClickListener {
            model.displayConditions = null
            bindDisplayCondition()
        }

        // Cascade
        if (model.ext?.get("fetchURL").isNullOrBlank().not()) {
            // Cascade fields are pre-filled from ext only when non-blank; save writes them back.
            binding.formBuilderCascadeUrlET.setText(model.ext?.get("fetchURL"))
        }

        if (model.ext?.get("dataVersionHeaderKey").isNullOrBlank().not()) {
            binding.formBuilderCascadeHeaderKeyET.setText(model.ext?.get("dataVersionHeaderKey"))
        }

        // Edit reopens the name dialog for that level; delete asks for confirmation before
        // removing it from the adapter.
        cascadeLevelAdapter = CascadeLevelAdapter(
            onEdit = {
                showEditLevelDialog(it)
            },
            onDelete = {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.dialog_are_you_sure)
                    .setPositiveButton(R.string.dialog_yes) { _, _ ->
                        cascadeLevelAdapter?.remove(it)
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .showSafe()
            }
        )
        binding.formBuilderCascadeLevelDLV.run {
            setLayoutManager(LinearLayoutManager(requireContext()))
            setCanDragHorizontally(false)
            // The adapter is attached before bindCascadeLevels fills it, and drag is vertical
            // only; the list grows with each level added.
            setAdapter(cascadeLevelAdapter, false)
            setDragEnabled(true)
        }

        // Runs after the adapter is attached so the stored levels fill the list.
        bindCascadeLevels()

        binding.formBuilderCascadeLevelAddIV.setOnClickListener {
            showEditLevelDialog()
        }

        // Fetches cascade data for this element from the URL and header key currently typed, which
        // may not yet be saved in ext.
        binding.formBuilderCascadeFetchUrlBT.setOnClickListener {
            execute(
                module.fetchCascadeDataFromURL(
                    peer,
                    model.tag!!,
                    binding.formBuilderCascadeUrlET.text.toString(),
                    binding.formBuilderCascadeHeaderKeyET.text.toString()
                )
            ).then {
                toast(R.string.form_fetch_data_successfully)
            }.failure {
                it.printStackTrace()
                // The failure is mapped to a message by exception type; the when checks its
                // branches in order and falls back to a generic error.
                when {
                    it is JsonParseException || it is JsonSyntaxException -> { //data mapping error
                        toast(R.string.form_error_fetch_data)
                    }
                    // Matched by message text as well as type, so other IllegalArgumentExceptions
                    // go to the generic error.
                    it is IllegalArgumentException && it.message?.contains("unexpected url") == true -> { //invalid url
                        toast(R.string.form_error_fetch_url)
                    }
                    it is HTTPError -> { //network error
                        toast(R.string.form_error_fetch_data_from_url)
                    }
                    // This branch requires the NPE message to mention "versionTag"; other null
                    // pointers also fall to the generic error.
                    it is NullPointerException && it.message?.contains("versionTag") == true -> { // headers not set
                        toast(R.string.form_error_fetch_url_header_key)
                    }
                    else -> {
                        toast(R.string.error)
                    }
                }
            }
        }

        // For type 23, a stored local file is shown from disk; without a "localPath" entry the
        // photo saved under "photoContent" is loaded by its id.
        if (model.type == 23) {
            val path = model.ext?.get("localPath")
            if (model.ext != null && path != null) {
                binding.helpPhotoIV.visibility = View.VISIBLE
                val fileUri = File(path)
                if (fileUri.exists()) {
                    ImageHelper.loadOptimizedHQ(fileUri.path).apply {
                        binding.helpPhotoIV.visible()
                        binding.helpPhotoIV.invisibleIcon()
                        binding.helpPhotoIV.bindImageWithUri(path)
                    }
                }
            } else {
                // "photoContent" holds JSON, parsed with Gson into PhotoContent; if it is missing,
                // nothing is shown.
                val photoContent: PhotoContent? =
                    if (model.ext != null && model.ext!!["photoContent"] != null) {
                        val type: Type = object : TypeToken<PhotoContent>() {}.type
                        Gson().fromJson(model.ext!!["photoContent"], type)
                    } else {
                        null
                    }

                if (photoContent != null) {
                    binding.helpPhotoIV.setPhoto(peer, photoContent.id, false, true)
                }
            }
        }

        // For type 24 the local file is used only when it still exists; otherwise the video stored
        // under "videoContent" is shown by its id.
        if (model.type == 24) {
            val path = model.ext?.get("localPath")
            if (model.ext != null && path != null && File(path).exists()) {
                binding.helpVideoIV.visibility = View.VISIBLE
                val videoUri: Uri = Uri.parse(path)
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                // As in the result launchers, the duration is truncated to whole seconds and the
                // first frame is the thumbnail.
                val duration =
                    (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                        .toLong() / 1000).toInt()

                binding.helpVideoIV.bindImage(retriever.getFrameAtTime(0)!!, duration)
                retriever.release()
            } else {
                val videoContent: VideoContent? =
                    if (model.ext != null && model.ext!!["videoContent"] != null) {
                        val type: Type = object : TypeToken<VideoContent>() {}.type
                        Gson().fromJson(model.ext!!["videoContent"], type)
                    } else {
                        null
                    }

                if (videoContent != null) {
                    binding.helpVideoIV.setPhoto(peer, videoContent.id, false, true)
                }
            }
        }

        // Runs last so the condition summary and the visibility rules see the fully bound model.
        bindDisplayCondition()
        bindCollapsedItems(model)
    }



    /**
     * Sets up a one-element form for entering the default value. The collection view is assigned
     * before buildForDefaultValue, which takes it; the fragment acts as pick listener.
     */
    private fun bindDefaultValue() {
        collection = binding.formBuilderDefaultValueElementRV
        builder = FormBuilder.buildForDefaultValue(context, collection)
        builder.peer = peer
        builder.fragment = this
        builder.pickListener = this
        updateDefaultValue(true)
    }

    /**
     * Builds a fresh element of the current type from model.pureElement. With getValueFromModel it
     * takes the stored default value; otherwise it carries over the value already typed in the
     * builder's first element, so switching type keeps the input where it can.
     */
    internal fun updateDefaultValue(getValueFromModel: Boolean = false) {
        val element = model.pureElement.toBaseFormElement(requireContext())
        if (getValueFromModel) {
            element.value = model.defaultValue
        } else {
            // On the first call from bindDefaultValue the value comes from the model, so an empty
            // builder list is only met on later calls.
            if (!builder.elements.isNullOrEmpty()) {
                element.value = builder.elements[0].value
            }
        }
        builder.addFormElements(listOf(element))
        // The default value input is made editable even for elements marked read-only.
        if (builder.elements.isNotEmpty()) builder.elements[0].isReadOnly = false
    }

    /**
     * Loads levels from the "cascadeLevels" JSON array in ext; a missing or blank entry leaves the
     * adapter empty.
     */
    private fun bindCascadeLevels() {
        if (model.ext?.get("cascadeLevels").isNullOrBlank()) return
        cascadeLevelAdapter?.setLevels(
            Gson().fromJson<ArrayList<CascadeLevel>>(
                model.ext!!["cascadeLevels"]!!,
                object : TypeToken<ArrayList<CascadeLevel>>() {}.type
            )
        )
    }

    /**
     * Without a level it adds a new one named from the input; with a level it renames that level
     * and refreshes the list.
     */
    private fun showEditLevelDialog(level: CascadeLevel? = null) {
        // This local binding shadows the fragment's binding inside the method and belongs to the
        // dialog.
        val binding = DialogWithEditTextBinding.inflate(layoutInflater)
        level?.let {
            binding.dialogTitle.setText(it.name)
        }
        MaterialAlertDialogBuilder(requireContext())
            .setPositiveButton(im.actor.sdk.R.string.dialog_accept) { _, _ ->
                if (level == null) {
                    // The typed text is used as entered; an empty name is not rejected.
                    cascadeLevelAdapter?.add(binding.dialogTitle.text.toString())
                } else {
                    level.name = binding.dialogTitle.text.toString()
                    cascadeLevelAdapter?.notifyDataSetChanged()
                }
            }
            .setNegativeButton(im.actor.sdk.R.string.dialog_cancel, null)
            .setView(binding.root)
            .setOnDismissListener {
                // Posted so the keyboard is hidden for the fragment's view after the dialog has
                // gone.
                binding.root.post {
                    KeyboardHelper.setImeVisibility(view, false)
                }
            }
            .showSafe()

        // Requests the keyboard for the dialog input right after showing it.
        KeyboardHelper.setImeVisibility(binding.dialogTitle, true)
    }

    /**
     * Recomputes the visibility of every type-specific section from model.type, insideTable and
     * isCollapsed. It runs at the end of bind, on the more-options click and when the text type
     * changes; most options need isCollapsed false.
     */
    private fun bindCollapsedItems(model: FormElement) {
        // True when the in-summary flag must stay hidden for this field
        val isVisible =
            insideTable || listOf(12, 13, 14, 17, 20, 0, 15, 23, 24).contains(model.type)

        // The hint is shown only when expanded and never for types 0, 15, 23 and 24.
        binding.formBuilderHintTIL.visibility =
            if (!isCollapsed && !listOf(0, 15, 23, 24).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderCodeTIL.visibility = if (isCollapsed) View.GONE else View.VISIBLE

        binding.formBuilderOptionsContainerCL.visibility =
            if (listOf(9, 10).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderCountryDivisionsListLL.visibility =
            if (model.type == 21) View.VISIBLE else View.GONE

        binding.formBuilderColorLL.visibility =
            if (model.type == 15) View.VISIBLE else View.GONE

        // The "more options" entry hides itself once expanded, and nothing collapses the options
        // again.
        binding.formBuilderMoreOptionsTV.visibility = if (!isCollapsed) View.GONE else View.VISIBLE

        binding.formBuilderFlagsRequiredCB.visibility =
            if (listOf(0, 15, 19, 23, 24).contains(model.type)) View.GONE else View.VISIBLE

        // Example: type 1 outside a table shows the in-summary flag when expanded, while type 13
        // or any element inside a table does not.
        binding.formBuilderFlagsInSummaryContainerCL.visibility =
            if (!isCollapsed && !isVisible) View.VISIBLE else View.GONE

        binding.formBuilderFlagsForAdminContainerCL.visibility =
            if (!isCollapsed && !insideTable) View.VISIBLE else View.GONE

        // Hide-char applies to types 1 and 3 outside tables only, matching the two typed elements
        // that carry it.
        binding.formBuilderFlagsHideCharContainerCL.visibility =
            if (!isCollapsed && !insideTable && listOf(1, 3).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderFlagsReadOnlyContainerCL.visibility =
            if (!isCollapsed && !listOf(0, 15, 23, 24, 19).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderMaxUserCountContainerCL.visibility =
            if (!isCollapsed && model.type == 18) View.VISIBLE else View.GONE

        binding.formBuilderFlagsIsJustShowForNonAdminCB.visibility =
            if (!isCollapsed && listOf(0, 15, 23, 24).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderFlagsIsCurrentCB.visibility =
            if (!isCollapsed && model.type == 12) View.VISIBLE else View.GONE

        binding.formBuilderFlagsCanChooseFromGalleryContainerCL.visibility =
            if (!isCollapsed && listOf(14, 17).contains(model.type)) View.VISIBLE else View.GONE

        // Max file count, file size and file types are offered for types 13, 14 and 17, the types
        // read as BaseElementDocument in bind and save.
        binding.formBuilderMaxFileCountContainerCL.visibility =
            if (!isCollapsed && listOf(14, 17, 13).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderVideoDurationLimitContainerCL.visibility =
            if (!isCollapsed && model.type == 17) View.VISIBLE else View.GONE

        binding.formBuilderFileSizeLimitContainerCL.visibility =
            if (!isCollapsed && listOf(14, 17, 13).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderFileTypesContainerCL.visibility =
            if (!isCollapsed && listOf(14, 17, 13).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderFlagsIsPriceCB.visibility =
            if (!isCollapsed && model.type == 3) View.VISIBLE else View.GONE

        binding.formBuilderFlagsManualBarcodeCB.visibility =
            if (!isCollapsed && model.type == 16) View.VISIBLE else View.GONE

        binding.formBuilderDisplayConditionContainerLL.visibility =
            if (!isCollapsed && !insideTable) View.VISIBLE else View.GONE

        binding.formBuilderCascadeComboBoxLL.visibility =
            if (model.type == 22) View.VISIBLE else View.GONE

        binding.formBuilderValidationLL.visibility =
            if (!isCollapsed && listOf(3, 1).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderMaskContainerCL.visibility =
            if (!isCollapsed && model.type == 1) View.VISIBLE else View.GONE

        binding.formBuilderValidationMobileContainerCL.visibility =
            if (!isCollapsed && model.type == 3) View.VISIBLE else View.GONE

        // The values section is hidden for the same types as the read-only flag.
        binding.formBuilderValuesLL.visibility =
            if (!isCollapsed && !listOf(0, 15, 23, 24, 19).contains(model.type)) View.VISIBLE else View.GONE

        // The validation URL is offered for types outside this list; types 1 to 6 get the
        // autocomplete section below instead.
        binding.formBuilderValidationByClickContainerCL.visibility =
            if (!isCollapsed && !listOf(
                    1,
                    2,
                    3,
                    4,
                    5,
                    6,

                    0,
                    15,
                    23,
                    24,
                    19,
                ).contains(model.type)
            ) View.VISIBLE else View.GONE

        // The default value editor is hidden for the types in this list, so model.defaultValue
        // only gets an input for the others.
        binding.formBuilderDefaultValueContainerCL.visibility =
            if (!isCollapsed && !listOf(
                    0,
                    15,
                    13,
                    14,
                    17,
                    18,
                    19,
                    20,
                    21,
                    22,
                    23,
                    24,
                ).contains(model.type)
            ) View.VISIBLE else View.GONE

        binding.formBuilderAutoCompleteContainerCL.visibility =
            if (!isCollapsed && listOf(
                    1,
                    2,
                    3,
                    4,
                    5,
                    6,
                ).contains(model.type)
            ) View.VISIBLE else View.GONE

        binding.formBuilderComputationalContainerLL.visibility =
            if (model.type == 19) View.VISIBLE else View.GONE

        binding.formBuilderHelpPhotoTypeCL.visibility =
            if (model.type == 23) View.VISIBLE else View.GONE

        binding.formBuilderHelpVideoTypeCL.visibility =
            if (model.type == 24) View.VISIBLE else View.GONE

        // Types 23 and 24 have no title field, and save skips the title check for them.
        binding.formBuilderTitleET.visibility = if (listOf(23, 24).contains(model.type)) View.GONE else View.VISIBLE
    }



    /**
     * Sets the bold font on labels, radio buttons and inputs; it changes no values.
     */
    private fun makeBold() {
        binding.formBuilderTextTypeSingleRB.typeface = Fonts.bold()
        binding.formBuilderTextTypeMultiRB.typeface = Fonts.bold()
        binding.formBuilderChoiceTypeSingleRB.typeface = Fonts.bold()
        binding.formBuilderChoiceTypeMultiRB.typeface = Fonts.bold()
        binding.formBuilderTitleET.typeface = Fonts.bold()
        binding.formBuilderOptionsET.typeface = Fonts.bold()
        binding.formBuilderHintET.typeface = Fonts.bold()
        binding.formBuilderCodeET.typeface = Fonts.bold()
        binding.formBuilderCascadeLevelTitle.typeface = Fonts.bold()
        binding.formBuilderCascadeUrlET.typeface = Fonts.bold()
        binding.formBuilderCascadeHeaderKeyET.typeface = Fonts.bold()
        binding.formCDCountryCB.typeface = Fonts.bold()
        binding.formCDProvinceCB.typeface = Fonts.bold()
        binding.formCDTownshipCB.typeface = Fonts.bold()
        binding.formCDCityCB.typeface = Fonts.bold()
        binding.formCDDistrictCB.typeface = Fonts.bold()
        binding.formCDVillageCB.typeface = Fonts.bold()
        binding.formBuilderFlagsRequiredCB.typeface = Fonts.bold()
        binding.formBuilderFlagsInSummaryTitle.typeface = Fonts.bold()
        binding.formBuilderFlagsForAdminTitle.typeface = Fonts.bold()
        binding.formBuilderFlagsHideCharTitle.typeface = Fonts.bold()
        binding.formBuilderFlagsReadOnlyForNonAdminsTitle.typeface = Fonts.bold()
        binding.formBuilderFlagsIsJustShowForNonAdminCB.typeface = Fonts.bold()
        binding.formBuilderMaxUserCountTV.typeface = Fonts.bold()
        binding.formBuilderFlagsReadOnlyTitle.typeface = Fonts.bold()
        binding.formBuilderFlagsIsCurrentCB.typeface = Fonts.bold()
        binding.formBuilderFlagsCanChooseFromGalleryTitle.typeface = Fonts.bold()
        binding.formBuilderVideoDurationLimitTV.typeface = Fonts.bold()
        binding.formBuilderMaxFileCountTV.typeface = Fonts.bold()
        binding.formBuilderFileSizeLimitTV.typeface = Fonts.bold()
        binding.formBuilderFlagsIsPriceCB.typeface = Fonts.bold()
        binding.formBuilderFlagsManualBarcodeCB.typeface = Fonts.bold()
        binding.formBuilderTableTitle.typeface = Fonts.bold()
        binding.formBuilderComputationalTitle.typeface = Fonts.bold()
        binding.formBuilderValidationMobileTV.typeface = Fonts.bold()
        binding.formBuilderValidationMinTV.typeface = Fonts.bold()
        binding.formBuilderValidationMaxTV.typeface = Fonts.bold()
        binding.formBuilderValidationRegexTV.typeface = Fonts.bold()
        binding.formBuilderMaskTV.typeface = Fonts.bold()
        binding.formBuilderValidationByClickTV.typeface = Fonts.bold()
        binding.formBuilderValidationByClickHeadersTV.typeface = Fonts.bold()
        binding.formBuilderAutoCompleteTV.typeface = Fonts.bold()
        binding.formBuilderDefaultValueTV.typeface = Fonts.bold()
        binding.formBuilderDisplayConditionsTitle.typeface = Fonts.bold()
        binding.formBuilderMoreOptionsTV.typeface = Fonts.bold()
    }

    /**
     * Parses the stored condition JSON and builds a readable summary against the main form's
     * items; an empty summary hides both the text and the delete icon.
     */
    private fun bindDisplayCondition() {
        val displayCondition = JsonProcessor.getDisplayConditionsFromJson(model.displayConditions)
        val conditionSpannableString = DisplayConditionUtil.getConditionSpan(displayCondition, module.tempItemList.items, requireContext())

        if (conditionSpannableString.isEmpty()) {
            binding.formBuilderDeleteDisplayConditionsIV.gone()
        } else {
            binding.formBuilderDeleteDisplayConditionsIV.visible()
        }
        if (conditionSpannableString.isEmpty()) {
            binding.formBuilderDisplayConditionsTV.gone()
        } else {
            binding.formBuilderDisplayConditionsTV.visible()
            binding.formBuilderDisplayConditionsTV.text = conditionSpannableString
        }
    }

    // White, black and the night primary color mean "no custom color"
    private fun updateColor(newColor: Int) {
        if (newColor == Color.WHITE || newColor == Color.BLACK || newColor == ContextCompat.getColor(requireContext(), R.color.material_night_primary)) {
            model.color = null
        } else {
            // The hex string includes alpha, so Color.RED (0xFFFF0000) is stored as "#ffff0000".
            model.color = "#" + Integer.toHexString(newColor)
        }
    }

    /**
     * The delete item shows only for an existing element and the edit item is always hidden;
     * "next" triggers save.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.edit).isVisible = false
        menu.findItem(R.id.delete).isVisible = isUpdate
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            save()
            return true
        } else if (item.itemId == R.id.delete) {
            delete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After confirmation it removes the element and finishes with RESULT_OK. Inside a table it
     * removes at once; in the main list it first blocks deletion while other elements' display
     * conditions refer to this tag.
     */
    private fun delete() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.form_alert_delete_element)
            .setPositiveButton(R.string.dialog_accept) { _, _ ->

                if (insideTable) {
                    module.tempTableItemList.removeItem(model.tag)
                } else {
                    // Related elements are de-duplicated by tag so each appears once in the error
                    // dialog.
                    val relatedFormElements = DisplayConditionUtil.getRelatedConditionElements(model.tag!!, module.tempItemList.items).distinctBy { it.tag }
                    if (relatedFormElements.isNotEmpty()) {
                        FormErrorDialog.show(
                            requireContext(),
                            elements = relatedFormElements.map { it.toBaseFormElement(requireContext()) },
                            args = bundleOf("title" to getString(R.string.form_has_related_display_condition))
                        )
                        // Returns from the button handler only, so the dialog closes but the
                        // element and activity stay.
                        return@setPositiveButton
                    }
                    module.tempItemList.removeItem(model.tag)
                }

                // A page tag is sent back as "PARAM_4" so the caller can identify the page;
                // without one the result has no data.
                if (pageTag != null) {
                    val result = Intent().apply {
                        putExtra("PARAM_4", pageTag)
                    }
                    requireActivity().setResult(Activity.RESULT_OK, result)
                } else {
                    requireActivity().setResult(Activity.RESULT_OK)
                }

                finishActivity()
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .showSafe()
    }

    /**
     * Returns false with a toast when any row has a blank key or value, or when two keys match
     * after trimming; otherwise true with a map of trimmed keys to trimmed values. Example: [("
     * A","1"),("A","2")] fails as duplicate, and an empty list succeeds with an empty map.
     */
    private fun validateHeaders(rawHeaders: List<Pair<String, String>>): Pair<Boolean, HashMap<String, String>?> {
        val headerList = rawHeaders.filter { (key, value) -> key.trim().isNotEmpty() && value.trim().isNotEmpty() }
        if (headerList.size != rawHeaders.size) {
            toast(R.string.form_elm_validation_headers_empty_entry_error)
            return false to null
        }

        // Keys are compared after trimming, so " A" and "A" count as the same header.
        val distinctHeaders = headerList.distinctBy { (key, _) -> key.trim() }
        if (headerList.size != distinctHeaders.size) {
            toast(R.string.form_elm_validation_headers_duplicate_entry_error)
            return false to null
        }

        val finalMap: HashMap<String, String> = hashMapOf()
        distinctHeaders.forEach { (key, value) ->
            finalMap[key.trim()] = value.trim()
        }
        return true to finalMap
    }



    /**
     * Validates the views in order, copies them into model and stores it; the first failing check
     * shows a toast and returns, so nothing is added or updated and the activity stays open.
     * Values copied into model before the failing check stay on it.
     */
    private fun save() {
        // Display conditions are checked against the main form's items, and only outside tables,
        // where conditions can be edited.
        if (!insideTable) {
            // check if formula is valid
            val displayConditions = JsonProcessor.getDisplayConditionsFromJson(model.displayConditions)
            if (displayConditions != null) {
                if (!DisplayConditionUtil.isFormulaValid(displayConditions, module.tempItemList.items, requireContext())) {
                    toast(R.string.form_display_conditions_warning_formula)
                    return
                }
            }
        }
        // Types 23 and 24 have no title; every other type needs a non-blank title.
        if (!listOf(23, 24).contains(model.type)) {
            if (binding.formBuilderTitleET.text.isNullOrBlank()) {
                toast(R.string.form_title_required)
                return
            }
        }

        // A help photo element needs either a new local file or a previously stored photo.
        if (model.type == 23) {
            if (model.ext?.get("localPath") == null) {
                if (model.ext?.get("photoContent") == null) {
                    toast(R.string.form_pick_photo)
                    return
                }
            }
        }
        if (model.type == 24) {
            if (model.ext?.get("localPath") == null) {
                if (model.ext?.get("videoContent") == null) {
                    toast(R.string.form_pick_video)
                    return
                }
            }
        }

        // A non-empty validation URL must parse as an HTTP(S) URL with OkHttp; empty clears the
        // URL and its headers.
        val validationUrl = binding.formBuilderValidationByClickET.text.toString().trim()
        if (validationUrl.isNotEmpty() && validationUrl.toHttpUrlOrNull() == null) {
            toast(R.string.form_validation_error_invalid_url)
            return
        }
        model.validationUrl = validationUrl
        if (validationUrl.isNotEmpty()) {
            // Rows that are blank in both key and value are dropped before validateHeaders, so
            // only half-filled rows cause the empty-entry error.
            val collectedHeaders = (binding.formBuilderValidationByClickHeaderRV.adapter as FormRequestHeadersAdapter).items
                .filter {
                    it.first.trim().isNotEmpty() || it.second.trim().isNotEmpty()
                }
            val (success, headers) = validateHeaders(collectedHeaders)
            if (!success) return
            model.validationHeaders = headers
        } else {
            model.validationHeaders = null
        }

        // The default value is read from the builder's first element, which updateDefaultValue
        // keeps in sync with the current type.
        if (builder.elements.isNotEmpty()) {
            model.defaultValue = builder.elements[0].value
        }

        // Uniqueness is checked only when the code changed, against the list the element belongs
        // to; isCodeUnique also receives the old code.
        if (!binding.formBuilderCodeET.text.isNullOrBlank()) {
            if (model.code != binding.formBuilderCodeET.text.toString()) {
                if (insideTable) {
                    if (!module.tempTableItemList
                            .isCodeUnique(binding.formBuilderCodeET.text.toString(), model.code)
                    ) {
                        toast(R.string.form_code_duplicate)
                        return
                    }
                } else {
                    if (!module.tempItemList
                            .isCodeUnique(binding.formBuilderCodeET.text.toString(), model.code)
                    ) {
                        toast(R.string.form_code_duplicate)
                        return
                    }
                }
            }
        }

        // Options are split by newline and de-duplicated, so "a\na\nb" gives ["a","b"]; types 9
        // and 10 need at least two, so "a\na" is rejected.
        val optionsArr = StringUtil.split(binding.formBuilderOptionsET.text.toString(), "\n").distinct().toTypedArray()
        if (listOf(9, 10).contains(model.type)
            && optionsArr.size < 2
        ) {
            toast(R.string.form_at_least_two_options_error)
            return
        }
        model.options = optionsArr

        model.title = binding.formBuilderTitleET.text.toString()
        model.hint = binding.formBuilderHintET.text.toString()
        model.code = binding.formBuilderCodeET.text.toString()

        // The autocomplete URL must parse as an HTTP(S) URL and cannot be combined with hide-char
        // or a mask.
        val autoCompleteUrl = binding.formBuilderAutoCompleteET.text.toString().trim()
        if (autoCompleteUrl.isNotEmpty() && autoCompleteUrl.toHttpUrlOrNull() == null) {
            toast(R.string.form_autocomplete_error_invalid_url)
            return
        }

        if (autoCompleteUrl.isNotEmpty() && binding.formBuilderFlagsHideCharCB.isChecked) {
            toast(R.string.form_autocomplete_error_conflict_with_hide_char)
            return
        }

        if (autoCompleteUrl.isNotEmpty() && binding.formBuilderMaskCB.isChecked) {
            toast(R.string.form_autocomplete_error_conflict_with_mask)
            return
        }

        // Stays null when there is no autocomplete URL, so the typed elements below clear their
        // headers.
        var autoCompleteHeaders: HashMap<String, String>? = null
        if (autoCompleteUrl.isNotEmpty()) {
            val collectedHeaders = (binding.formBuilderAutoCompleteHeaderRV.adapter as FormRequestHeadersAdapter).items
                .filter {
                    it.first.trim().isNotEmpty() || it.second.trim().isNotEmpty()
                }
            val (success, headers) = validateHeaders(collectedHeaders)
            if (!success) return
            autoCompleteHeaders = headers
        }
        // Type-specific settings are checked and written per type; the else branch removes
        // validation entries and the division display.
        when (model.type) {
            22 -> {
                if (binding.formBuilderCascadeUrlET.text.isNullOrBlank()) {
                    toast(R.string.form_url_required)
                    return
                }
                if (binding.formBuilderCascadeHeaderKeyET.text.isNullOrBlank()) {
                    toast(R.string.form_cascade_version_key_required)
                    return
                }
                // A cascade element needs at least one level.
                if (cascadeLevelAdapter != null && cascadeLevelAdapter!!.itemCount == 0) {
                    toast(R.string.form_cascade_level_required)
                    return
                }
                // fetch url
                if(!binding.formBuilderCascadeUrlET.text.isNullOrBlank()){
                    if(model.ext == null){
                        model.ext = HashMap()
                    }
                    model.ext!!["fetchURL"] = binding.formBuilderCascadeUrlET.text.toString()
                }
                // version key
                if(!binding.formBuilderCascadeHeaderKeyET.text.isNullOrBlank()){
                    if(model.ext == null){
                        model.ext = HashMap()
                    }
                    model.ext!!["dataVersionHeaderKey"] = binding.formBuilderCascadeHeaderKeyET.text.toString()
                }

                // cascade level
                if(cascadeLevelAdapter != null && cascadeLevelAdapter!!.itemCount != 0){
                    if(model.ext == null){
                        model.ext = HashMap()
                    }
                    // Levels are saved as Gson JSON, in the adapter's current order, which
                    // dragging can change; bindCascadeLevels reads the same format.
                    model.ext!!["cascadeLevels"] = Gson().toJson(cascadeLevelAdapter!!.itemList)
                }
            }
            21 -> {
                // the country level is always shown, and only the remaining division levels follow the
                // checkboxes.
                model.display = JsonProcessor.getDisplayFromDivisions(
                    DivisionDisplayModel(
                        country = true,
                        province = binding.formCDProvinceCB.isChecked,
                        township = binding.formCDTownshipCB.isChecked,
                        city = binding.formCDCityCB.isChecked,
                        district = binding.formCDDistrictCB.isChecked,
                        village = binding.formCDVillageCB.isChecked
                    )
                )
            }
            // Types 3 and 1 share text validation. The mobile flag is rebuilt for type 3 and
            // removed for type 1, then min, max, regex, mask and hide-char are applied.
            3, 1 -> {

                if (model.type == 3) {
                    model.ext?.remove("isMobileValidation")
                    if (binding.formBuilderValidationMobileCB.isChecked) {
                        if (model.ext == null) {
                            model.ext = HashMap()
                        }
                        model.ext?.put("isMobileValidation", "true")
                    }
                } else {
                    model.ext?.remove("isMobileValidation")
                }

                // Min and max parse as Int; text that is not a number gives null, which counts as
                // missing when its box is checked.
                val min = binding.formBuilderValidationMinET.text.toString().toIntOrNull()
                val max = binding.formBuilderValidationMaxET.text.toString().toIntOrNull()
                if (binding.formBuilderValidationMinCB.isChecked && min == null) {
                    toast(R.string.form_error_min_is_required)
                    return
                }
                if (binding.formBuilderValidationMaxCB.isChecked && max == null) {
                    toast(R.string.form_error_max_is_required)
                    return
                }
                // A range with max below min, such as min 5 and max 3, is rejected.
                if (max != null && min != null && max < min) {
                    toast(R.string.form_error_max_less_than_min)
                    return
                }

                if (min != null) {
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext?.put("minValidation", min.toString())
                } else {
                    // A missing min or max removes the stored entry, which is how unchecking a box
                    // clears it.
                    model.ext?.remove("minValidation")
                }

                if (max != null) {
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    model.ext?.put("maxValidation", max.toString())
                } else {
                    model.ext?.remove("maxValidation")
                }

                val regex = binding.formBuilderValidationRegexET.text.toString()

                if (binding.formBuilderValidationRegexCB.isChecked && regex.isBlank()) {
                    toast(R.string.form_error_regex_is_required)
                    return
                } else if (regex.isBlank()) {
                    model.ext?.remove("regexValidation")
                } else {
                    if (model.ext == null) {
                        model.ext = HashMap()
                    }
                    // The regex is stored only if Pattern.compile accepts it; a syntax error shows
                    // a format toast and stops the save.
                    try {
                        Pattern.compile(regex)
                        model.ext?.put("regexValidation", regex)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(R.string.form_error_regex_format)
                        return
                    }
                }

                var mask: String? = null
                if (binding.formBuilderMaskCB.isChecked) {
                    if (binding.formBuilderMaskET.text.isNullOrBlank()) {
                        toast(R.string.form_error_mask_is_required)
                        return
                    } else
                        mask = binding.formBuilderMaskET.text.toString().trim()
                }

                // The hide-char flag, and the mask for type 1, are set on the typed element and
                // converted back into this.model.
                if(model.type == 3){
                    val model = model.toBaseFormElement(requireContext()) as FormElementTextNumber
                    model.setIsHideChar(binding.formBuilderFlagsHideCharCB.isChecked)
                    this.model = model.toFormElement()
                } else if(this.model.type == 1) {
                    val model = model.toBaseFormElement(requireContext()) as FormElementTextSingleLine
                    model.setIsHideChar(binding.formBuilderFlagsHideCharCB.isChecked)
                    model.setMask(mask)
                    this.model = model.toFormElement()
                }

                // The right-hand model is this.model already updated above, so the autocomplete
                // settings are applied on top of the hide-char and mask changes.
                val model = model.toBaseFormElement(requireContext()) as BaseElementText
                model.autoCompleteUrl = autoCompleteUrl
                model.autoCompleteHeaders = autoCompleteHeaders
                this.model = model.toFormElement()
            }
            // The other text types store only the autocomplete URL and headers.
            2, 4, 5, 6 -> {
                val model = model.toBaseFormElement(requireContext()) as BaseElementText
                model.autoCompleteUrl = autoCompleteUrl
                model.autoCompleteHeaders = autoCompleteHeaders
                this.model = model.toFormElement()
            }
            // File limits are written onto one BaseElementDocument instance; type 17 also sets its
            // duration on the same object through the FormElementVideo cast, and it is converted
            // once at the end.
            13, 14, 17 -> {
                val model = model.toBaseFormElement(requireContext())
                val documentModel = model as BaseElementDocument

                if (binding.formBuilderFileSizeLimitCB.isChecked) { // file size limit is checked
                    if(binding.formBuilderFileSizeLimitET.text.isNullOrEmpty()) {
                        toast(R.string.form_error_limit_size_is_required)
                        return
                    }
                    try {

                        // get BigDecimal 1 decimal place round up
                        val originalNumStr = BigDecimal(binding.formBuilderFileSizeLimitET.text.toString()).setScale(1, RoundingMode.UP)

                        // check user entered string and one decimal places rounded up string are equal to check decimal places more than one
                        val moreThanOneDecimalPlace =
                            binding.formBuilderFileSizeLimitET.text.toString().toFloat() != originalNumStr.toFloat()

                        if(moreThanOneDecimalPlace){ // more than 1 decimal places error
                            toast(R.string.form_error_limit_size_decimal_place)
                            return
                        }

                        // Megabytes times 1048576 gives bytes, so 1.5 becomes 1572864. A zero
                        // result and text that is not a number both end in the invalid-size toast
                        // through the catch.
                        val calculatedSize = originalNumStr.multiply(FILE_SIZE_CONVERTOR).toInt()
                        if (calculatedSize == 0) { // entered file size value must not be 0
                            throw Exception("file size limit can not be 0")
                        }
                        documentModel.fileSizeLimit = calculatedSize
                    } catch (ex: Exception) {
                        toast(R.string.form_error_limit_size_is_invalid)
                        return
                    }
                } else { // file size limit is unchecked
                    documentModel.fileSizeLimit = null
                }

                // The count is parsed with toInt once its box is checked and the text is not
                // blank.
                if (binding.formBuilderMaxFileCountCB.isChecked) { // max file count is checked
                    if(binding.formBuilderMaxFileCountET.text.isNullOrBlank()){ // required error
                        toast(R.string.form_error_file_count_is_required)
                        return
                    }
                    val maxCount = binding.formBuilderMaxFileCountET.text.toString().toInt()
                    documentModel.maxFileCount = maxCount
                } else { // max file count is unchecked
                    documentModel.maxFileCount = null
                }

                // Type 13 stores the free text as typed; other types need at least one chosen
                // extension.
                if (binding.formBuilderFileTypesCB.isChecked) { // file type
                    if (this.model.type == 13) {
                        if(binding.formBuilderFileTypesET.text.isNullOrBlank()){ // required error
                            toast(R.string.form_error_limit_type_is_invalid)
                            return
                        }
                        documentModel.allowedTypes = binding.formBuilderFileTypesET.text.toString()
                    } else {
                        if(selectedFileFormat.isEmpty()){ // required error
                            toast(R.string.form_error_limit_type_is_invalid)
                            return
                        } else {
                            // Spaces are removed after joining, so the list ["png", "jpg, jpeg"]
                            // becomes "png,jpg,jpeg".
                            documentModel.allowedTypes = selectedFileFormat.joinToString(",").replace(" ", "")
                        }
                    }
                } else { // is unchecked file type
                    documentModel.allowedTypes = null
                }


                if (this.model.type == 17) {
                    val videoElementText = model as FormElementVideo

                    if (binding.formBuilderVideoDurationLimitCB.isChecked) {
                        if(binding.formBuilderVideoDurationLimitET.text.isNullOrEmpty()) {
                            toast(R.string.form_error_video_duration_is_required)
                            return
                        }
                        val durationLimit = binding.formBuilderVideoDurationLimitET.text.toString().toInt()

                        // A duration of 0 is rejected; other whole numbers are stored.
                        if (durationLimit != 0) { // entered duration is valid
                            videoElementText.durationLimit = durationLimit
                        } else { // entered duration is invalid
                            toast(R.string.form_error_video_duration_is_invalid)
                            return
                        }

                    } else { // video duration is unchecked
                        videoElementText.durationLimit = null
                    }
                }

                this.model = model.toFormElement()

            }
            // The user count is optional; when its box is checked, an empty, zero or non-numeric
            // value shows a toast, and an unchecked box stores null.
            18 -> {
                val model = model.toBaseFormElement(requireContext()) as FormElementUser
                var maxPersonCount: Int? = null
                if (binding.formBuilderMaxUserCountCB.isChecked) {
                    // check maxPersonCount is valid or not
                    try {
                        if (binding.formBuilderMaxUserCountET.text.isNullOrEmpty()) {
                            toast(R.string.form_error_user_limit_size_is_required)
                            return
                        } else {
                            maxPersonCount = binding.formBuilderMaxUserCountET.text.toString().toInt()
                            if (maxPersonCount == 0) {
                                throw Exception("max user count can not be 0")
                            }
                        }
                    } catch (ex: Exception) {
                        toast(R.string.form_error_user_limit_size_is_invalid)
                        return
                    }

                }
                model.maxUserCount = maxPersonCount
                this.model = model.toFormElement()
            }
            else -> {
                // Types without text validation lose these ext entries and the division display,
                // which can remain after switching type.
                model.ext?.remove("isMobileValidation")
                model.ext?.remove("minValidation")
                model.ext?.remove("maxValidation")
                model.ext?.remove("regexValidation")
                model.display = null
            }
        }

        // Table elements never keep a page tag; main-form elements take the tag from the intent.
        // Adding to a table also sets no page tag.
        if (isUpdate) {
            if(insideTable) {
                this.model.pageTag = null
                module.tempTableItemList.update(model)
            } else {
                this.model.pageTag = pageTag
                module.tempItemList.update(model)
            }
        } else {

            if(insideTable) {

                module.tempTableItemList.addItem(model)
            } else {
                this.model.pageTag = pageTag
                module.tempItemList.addItem(model)
                // not inside the table view
            }
        }

        // The result intent carries the page tag back as "PARAM_4" when one exists, as in delete.
        if(this.pageTag != null) {
            requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("PARAM_4", pageTag)
            })
        } else {
            requireActivity().setResult(Activity.RESULT_OK)
        }
        finishActivity()
    }

    // Shows a bottom sheet to either capture with the camera or pick from the gallery,
    // asking for the needed permissions first when they are missing.
    private fun selectImageInputType(mimeTypes: String) {
        // Item 0 is camera and item 1 is gallery; the ids checked below follow the order of these
        // addItem calls.
        val menu = ContextMenu(binding.root.context, ActorStyle.getPrimaryColor(binding.root.context))
        menu.addItem(R.string.showcase_input_camera, R.drawable.ic_camera)
        menu.addItem(R.string.showcase_input_gallery, R.drawable.ic_gallery)
        menu.showBottomSheet { _, _, _, id ->
                if (id == 0L) {

                    // Both capture paths are prepared whichever media type was asked for; a null
                    // path means no external storage and shows a toast instead of capturing.
                    externalPhoto = Files.getExternalTempFile("capture", "jpg")
                    externalVideo = Files.getExternalTempFile("capture", "mp4")

                    val video = externalVideo
                    val photo = externalPhoto
                    if (photo == null || video == null) {
                        Toast.makeText(context, R.string.toast_no_sdcard, Toast.LENGTH_LONG).show()
                    } else {

                        // Without camera permission the disclosure screen is opened through the
                        // launcher for the media type, which starts the capture when it returns if
                        // permission was granted.
                        if (!PermissionDisclosureActivity.hasCameraPermission(
                                context
                            )
                        ) {
                            Log.d("Permissions", "camera - no permission :c")
                            val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
                            if (mimeTypes == "image/*") {
                                imageCapturePermissionLauncher.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(), permissions, permissions, null
                                    )
                                )
                            } else if (mimeTypes == "video/*") {
                                videoCapturePermissionLauncher.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(), permissions, permissions, null
                                    )
                                )
                            }

                        } else {
                            if (mimeTypes == "image/*") {
                                startImageCapture()
                            } else if (mimeTypes == "video/*") {
                                startVideoCapture()
                            }
                        }
                    }
                    // The menu is closed after the camera item whether capture started, the
                    // permission screen opened or storage was missing.
                    menu.closeMenu()
                } else if (id == 1L) {

                    // Without read/write permission the disclosure screen is opened with
                    // "mimeTypes" attached, which galleryPermissionLauncher reads to choose the
                    // picker.
                    if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                        val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()

                        galleryPermissionLauncher.launch(
                            PermissionDisclosureActivity.launch(
                                requireContext(), permissions, permissions, permissions
                            ).putExtra("mimeTypes", mimeTypes)
                        )

                    } else {

                        if (mimeTypes == "image/*") {
                            startPhotoIntent()
                        } else if (mimeTypes == "video/*") {
                            startVideoIntent()
                        }
                    }
                    menu.closeMenu()
                }
            }
    }

    /**
     * Starts the camera app writing to externalPhoto, so it must run after selectImageInputType
     * has set that path.
     */
    private fun startImageCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestImageCapture.launch(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        requireContext(), requireActivity().packageName + ".provider",
                        File(externalPhoto!!)
                    )
                ).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } else {
            requestImageCapture.launch(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(externalPhoto!!))
                )
            )
        }
    }

    /**
     * Same as startImageCapture but for video into externalVideo; the result arrives in
     * requestVideoCapture.
     */
    private fun startVideoCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestVideoCapture.launch(
                Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(
                        MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            requireContext(), requireActivity().packageName + ".provider",
                            File(externalVideo!!)
                        )
                    )
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } else {
            requestVideoCapture.launch(
                Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(externalVideo!!))
                )
            )
        }
    }

    /**
     * Opens a content picker limited to images; the chosen URI arrives in requestPhoto.
     */
    private fun startPhotoIntent() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        requestPhoto.launch(intent)
    }

    /**
     * Opens a content picker limited to videos; the chosen URI arrives in requestVideo.
     */
    private fun startVideoIntent() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "video/*"
        requestVideo.launch(intent)
    }
}
