package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.result.ActivityResultLauncher
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.builder.model.BaseElementText
import im.actor.core.modules.form.builder.model.FormElementTextNumber
import im.actor.core.modules.form.builder.model.FormElementTextSingleLine
import im.actor.core.modules.form.builder.model.FormElementUser
import im.actor.core.modules.form.builder.model.FormElementVideo
import im.actor.core.modules.form.entity.PhotoContent
import im.actor.core.modules.form.entity.VideoContent
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.view.adapter.CascadeLevelAdapter
import im.actor.core.modules.form.view.adapter.FormRequestHeadersAdapter
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.utils.ImageHelper
import im.actor.runtime.http.HTTPError
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.view.searchablespinner.SpinnerDialog
import java.io.File
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode

class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>() {

    /**
     * Passed to the formula editor so it knows whether the field sits inside a table.
     */
    private var insideTable = false

    private var editComputationFormulaActivityLauncher: ActivityResultLauncher<Intent>
    private var cascadeLevelAdapter: CascadeLevelAdapter? = null

    /**
     * 2^20 bytes, used to convert between the stored byte limit and the megabytes shown.
     */
    private val FILE_SIZE_CONVERTOR = BigDecimal(1048576) // 1 MB
    private var isCollapsed = true

    var selectedFileFormat = arrayListOf<String>()
    private val conditionsEditLauncher: ActivityResultLauncher<Intent>
    private var editTableFieldActivityLauncher: ActivityResultLauncher<Intent>

    private fun bind(model: FormElement) {
        // setup color picker
        val colors = arrayListOf(ActorStyle.getBackgroundColor(requireContext()))
        val extraColors = resources.getIntArray(R.array.note_colors).toList()
        colors.addAll(extraColors)
        binding.formBuilderColorCP.setColors(colors.toIntArray())

        makeBold()

        // bind element hint
        binding.formBuilderFieldHintTV.text = Formatter.getElementHintByType(requireContext(), model.type)

        // bind more options button
        binding.formBuilderMoreOptionsTV.setOnClickListener {
            // Each click flips the state and rebinds the optional rows for the current model.
            isCollapsed = !isCollapsed
            bindCollapsedItems(model)
        }

        // bind fields
        // set UI title mode
        if (model.type == 15) {
            // Type 15 gets a multi-line title where Enter inserts a newline. All other types keep
            // a single line with a Done action.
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

            // A null or blank color shows the background color as selected.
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
            // Types 1 and 2 are the single- and multi-line forms of the same text field. Switching
            // rewrites model.type in place, so the collapsed options and the default value are
            // rebound for the new type.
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
                setOnCheckedChangeListener(null)
                gone()
            }
        }

        // bind choice type
        binding.formBuilderChoiceTypeRG.apply {
            // Types 9 and 10 switch the same way, between single and multiple choice; only the
            // default value depends on it.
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
            // The watcher is attached after setText, so the initial text is not written back into
            // the model.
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
            setText(model.code)
        }

        // bind options
        if (model.options != null) {
            // Duplicates are dropped only in the shown text. The change listener is attached after
            // this setText, so model.options keeps its stored list until the user edits the field.
            val text = TextUtils.join("\n", model.options!!.distinct())
            binding.formBuilderOptionsET.setText(text)
        }
        binding.formBuilderOptionsET.doAfterTextChanged {
            // Each line becomes one option. An empty field gives an array holding one empty
            // string, not an empty array.
            model.options = it?.toString()?.split("\n")?.toTypedArray()
            updateDefaultValue()
        }

        // bind flags
        binding.formBuilderFlagsIsJustShowForNonAdminCB.apply {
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
        // The whole row toggles its checkbox, and the checkbox listener does the model update.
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
            // The show and hide choices are enabled only while the for-admin flag is on, both on
            // bind and on every toggle.
            binding.formBuilderForAdminShowToUserRB.isEnabled = isChecked
            binding.formBuilderForAdminHideForUserRB.isEnabled = isChecked

            setOnCheckedChangeListener { _, forAdmin ->
                model.forAdmin = forAdmin
                binding.formBuilderForAdminShowToUserRB.isEnabled = forAdmin
                binding.formBuilderForAdminHideForUserRB.isEnabled = forAdmin
            }
        }

        // readOnlyForNonAdmins is also written by formBuilderFlagsReadOnlyForNonAdminsCB below,
        // and whichever control changes last sets the value.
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
            isChecked = when (model.type) {
                1 -> {
                    (model.toBaseFormElement(requireContext()) as FormElementTextSingleLine).isHideChar
                }
                3 -> {
                    (model.toBaseFormElement(requireContext()) as FormElementTextNumber).isHideChar
                }
                else -> false
            }

            // Hide-char and mask are exclusive. This listener only clears the mask; it does not
            // write to the model.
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

        if (model.type == 3) {
            // Only type 3 reads the stored flag. A missing ext or key reads as false, and only
            // "true" in any case reads as true.
            binding.formBuilderValidationMobileCB.isChecked =
                model.ext?.get("isMobileValidation").toBoolean()
        }
        // Mobile validation is exclusive with min, max, regex and mask. The box was already set
        // above, before this listener existed, so binding clears nothing.
        binding.formBuilderValidationMobileCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.formBuilderValidationMinCB.isChecked = false
                binding.formBuilderValidationMaxCB.isChecked = false
                binding.formBuilderValidationRegexCB.isChecked = false
                binding.formBuilderMaskCB.isChecked = false
            }
        }

        binding.formBuilderValidationMinET.setText(model.ext?.get("minValidation"))
        // The checked state is set before the listener below is attached, so no callback runs.
        // That is why the field is made visible by hand just after. A null ext or a blank value
        // leaves the box unchecked.
        binding.formBuilderValidationMinCB.isChecked = !model.ext?.get("minValidation")
            .isNullOrBlank()


        if (binding.formBuilderValidationMinCB.isChecked)
            binding.formBuilderValidationMinET.visible()
        // Min excludes mobile, regex and mask, but it can be combined with max. Unchecking also
        // clears the text, so a hidden value does not linger.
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

        // Same order as the min block: value and checked state first, then explicit visibility,
        // then the listener.
        binding.formBuilderValidationMaxET.setText(model.ext?.get("maxValidation"))
        binding.formBuilderValidationMaxCB.isChecked =
            !model.ext?.get("maxValidation").isNullOrBlank()

        if (binding.formBuilderValidationMaxCB.isChecked)
            binding.formBuilderValidationMaxET.visible()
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

        // Same order as the min block. Checking regex also clears price, mobile, min, max and
        // mask, so regex stands alone.
        binding.formBuilderValidationRegexET.setText(model.ext?.get("regexValidation"))
        binding.formBuilderValidationRegexCB.isChecked =
            !model.ext?.get("regexValidation").isNullOrBlank()

        if (binding.formBuilderValidationRegexCB.isChecked)
            binding.formBuilderValidationRegexET.visible()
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



        binding.helpPhotoCV.setOnClickListener {
            selectImageInputType("image/*")
        }

        binding.formBuilderHelpVideoTypeCL.setOnClickListener {
            selectImageInputType("video/*")
        }

        // bind mask
        val maskText =
            if (model.type == 1) (model.toBaseFormElement(requireContext()) as FormElementTextSingleLine).mask else null
        binding.formBuilderMaskET.setText(maskText)
        // Mask excludes hide-char, price and all text validations. Hide-char, price, mobile, min,
        // max and regex uncheck the mask in their turn, so at most one side stays checked.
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
        // This is set after the mask listener is attached, so a stored mask fires that listener.
        // It then unchecks hide-char, price, mobile, min, max and regex, so a saved mask wins over
        // any validation flags bound above. If there is no mask, false to false fires no callback,
        // and the mask views keep their layout visibility.
        binding.formBuilderMaskCB.isChecked = !maskText.isNullOrEmpty()


        binding.formBuilderFlagsReadOnlyCB.apply {
            isChecked = model.readOnly
            setOnCheckedChangeListener { _, readOnly ->
                model.readOnly = readOnly
            }
        }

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

        // Set after the watcher is attached, so the headers container is shown or hidden to match
        // the stored URL.
        binding.formBuilderValidationByClickET.setText(model.validationUrl)

        binding.formBuilderValidationByClickHeaderAddIV.setOnClickListener {
            (binding.formBuilderValidationByClickHeaderRV.adapter as FormRequestHeadersAdapter).addItem()
        }
        binding.formBuilderValidationByClickHeaderRV.run {
            layoutManager = LinearLayoutManager(context)
            adapter = FormRequestHeadersAdapter(model.validationHeaders)
        }



        // Only these types map to a BaseElementText; any other type would fail the cast below.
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

            // Same as the validation URL: the watcher is attached first, so the initial URL drives
            // the headers visibility.
            binding.formBuilderAutoCompleteET.setText(url)

            binding.formBuilderAutoCompleteHeaderAddIV.setOnClickListener {
                (binding.formBuilderAutoCompleteHeaderRV.adapter as FormRequestHeadersAdapter).addItem()
            }
            binding.formBuilderAutoCompleteHeaderRV.run {
                layoutManager = LinearLayoutManager(context)
                adapter = FormRequestHeadersAdapter(headers)
            }
        }

        // Runs after the text type, options and mask are bound, since the default value editor
        // depends on them.
        bindDefaultValue()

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
            // The listener is attached first, so setting the checked state also sets the count
            // field's visibility.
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
                // Only types 13, 14 and 17 are document elements. For every other type, count,
                // size and type limits are all null, and their boxes start unchecked.
                model.toBaseFormElement(requireContext()) as BaseElementDocument
            else
                null

        var (fileMaxCount, fileSizeLimit, allowedTypesList) = Triple(
            file?.maxFileCount,
            file?.fileSizeLimit,
            file?.allowedTypesList
        )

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
            // Same order as the user count: the listener first, so the duration field's visibility
            // follows the stored limit.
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
        // The listener is attached first, so the size field is shown exactly when a limit is
        // stored.
        binding.formBuilderFileSizeLimitCB.isChecked = fileSizeLimit != null
        // Converts the stored byte limit to megabytes, rounded up to one decimal place. For
        // example, 1572864 bytes gives "1.5", and 1000000 bytes (0.9536… MB) gives "1.0". The
        // divide has no scale or rounding, but it still always ends: the divisor is 2^20, so every
        // quotient is a finite decimal.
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
        binding.formBuilderMaxFileCountCB.isChecked = fileMaxCount != null
        binding.formBuilderMaxFileCountET.setText(
            if (fileMaxCount != null) fileMaxCount.toString() else ""
        )

        binding.formBuilderFileTypesCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Type 13 takes free-typed extensions; the other document types pick from a fixed
                // list through the dialog.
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

        // The list shown in the dialog is this same selectedFileFormat; a confirmed selection
        // replaces it with a new ArrayList.
        selectedFileFormat = (allowedTypesList ?: arrayListOf()) as ArrayList<String>
        binding.formBuilderFileTypesCB.isChecked = selectedFileFormat.isNotEmpty()
        binding.formBuilderFileTypesSelectedTV.text = selectedFileFormat.joinToString(", ")
        // The edit text holds the types comma-joined without spaces, while the label above uses ",
        // " for display.
        binding.formBuilderFileTypesET.setText(selectedFileFormat.joinToString(","))

        val supportedImageFileTypes = arrayListOf("tif", "tiff", "bmp", "jpg, jpeg", "gif", "png", "eps", "webp", "heif", "svg", "raw")
        val supportedVideoFileTypes = arrayListOf("mp4", "mov", "wmv", "avi", "mkv", "webm", "flv", "mts", "mpeg", "mpg")
        binding.formBuilderFileTypesSelectedTV.setOnClickListener {
            // Type 17 offers video extensions; every other type offers the image list.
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

        binding.formBuilderFlagsIsPriceCB.apply {
            isChecked = model.isPrice
            setOnCheckedChangeListener { _, isChecked ->
                model.isPrice = isChecked
                if (isChecked) {
                    binding.formBuilderMaskCB.isChecked = false
                }
            }
        }

        binding.formBuilderFlagsIsCurrentCB.apply {
            isChecked =
                model.ext?.let {
                    // ext stores flags as the strings "true" and "false". A missing ext or key
                    // means unchecked.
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

        if (model.display != null) {
            JsonProcessor.getDivisionsFromDisplay(model.display!!).apply {
                // These values are set before the listeners below exist, so stored combinations
                // are shown as saved and not adjusted.
                binding.formCDProvinceCB.isChecked = province
                binding.formCDTownshipCB.isChecked = township
                binding.formCDCityCB.isChecked = city
                binding.formCDDistrictCB.isChecked = district
                binding.formCDVillageCB.isChecked = village
            }
        }

        // The divisions form a chain: province, then township, then city and district, then
        // village. Checking a level checks its parent. Unchecking a parent unchecks its children,
        // and this cascades through the listeners: unchecking province also clears township, city,
        // district and village.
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

        binding.formBuilderEditDisplayConditionsIV.setOnClickListener {
            conditionsEditLauncher.launch(
                FormIntents.openEditCondition(
                    requireActivity() as Activity,
                    JsonProcessor.getDisplayConditionsFromJson(model.displayConditions),
                    model.tag
                )
            )
        }

        // Clearing the conditions only nulls the field; the row is rebound at once so the view
        // matches.
        binding.formBuilderDeleteDisplayConditionsIV.setOnClickListener {
            model.displayConditions = null
            bindDisplayCondition()
        }

        // Cascade
        if (model.ext?.get("fetchURL").isNullOrBlank().not()) {
            binding.formBuilderCascadeUrlET.setText(model.ext?.get("fetchURL"))
        }

        if (model.ext?.get("dataVersionHeaderKey").isNullOrBlank().not()) {
            binding.formBuilderCascadeHeaderKeyET.setText(model.ext?.get("dataVersionHeaderKey"))
        }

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
            // only.
            setAdapter(cascadeLevelAdapter, true)
            setDragEnabled(true)
        }

        bindCascadeLevels()

        binding.formBuilderCascadeLevelAddIV.setOnClickListener {
            showEditLevelDialog()
        }

        binding.formBuilderCascadeFetchUrlBT.setOnClickListener {
            execute(
                module.fetchCascadeDataFromURL(
                    peer,
                    model.tag,
                    binding.formBuilderCascadeUrlET.text.toString(),
                    binding.formBuilderCascadeHeaderKeyET.text.toString()
                )
            ).then {
                toast(R.string.form_fetch_data_successfully)
            }.failure {
                it.printStackTrace()
                // Failures are told apart by exception type and message text. A change in the
                // wording of the "unexpected url" or "versionTag" messages sends the failure to
                // the generic error toast.
                when {
                    it is JsonParseException || it is JsonSyntaxException -> { //data mapping error
                        toast(R.string.form_error_fetch_data)
                    }
                    it is IllegalArgumentException && it.message?.contains("unexpected url") == true -> { //invalid url
                        toast(R.string.form_error_fetch_url)
                    }
                    it is HTTPError -> { //network error
                        toast(R.string.form_error_fetch_data_from_url)
                    }
                    it is NullPointerException && it.message?.contains("versionTag") == true -> { // headers not set
                        toast(R.string.form_error_fetch_url_header_key)
                    }
                    else -> {
                        toast(R.string.error)
                    }
                }
            }
        }

        if (model.type == 23) {
            val path = model.ext?.get("localPath")
            // A local file path takes precedence over uploaded photo content. If the path no
            // longer exists, the view is made visible but nothing is loaded into it.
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
                val photoContent: PhotoContent? =
                    if (model.ext != null && model.ext!!["photoContent"] != null) {
                        val type: Type = object : TypeToken<PhotoContent>() {}.type
                        // photoContent is stored in ext as a JSON string and parsed here on every
                        // bind.
                        Gson().fromJson(model.ext!!["photoContent"], type)
                    } else {
                        null
                    }

                if (photoContent != null) {
                    binding.helpPhotoIV.setPhoto(peer, photoContent.id, false, true)
                }
            }
        }

        if (model.type == 24) {
            val path = model.ext?.get("localPath")
            // As with type 23, a local path takes precedence over uploaded video content.
            if (model.ext != null && path != null) {
                binding.helpVideoIV.visibility = View.VISIBLE
                val videoUri: Uri = Uri.parse(path)
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                // The duration metadata is in milliseconds and is cut to whole seconds, so 90500
                // ms gives 90.
                val duration =
                    (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                        .toLong() / 1000).toInt()

                // The first frame serves as the thumbnail for a locally picked video.
                binding.helpVideoIV.bindImage(retriever.getFrameAtTime(0)!!, duration)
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

        // These run last so visibility reflects every checkbox state set above.
        bindDisplayCondition()
        bindCollapsedItems(model)
    }

}
