package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.builder.model.BaseElementText
import im.actor.core.modules.form.builder.model.FormElementTextNumber
import im.actor.core.modules.form.builder.model.FormElementTextSingleLine
import im.actor.core.modules.form.builder.model.FormElementUser
import im.actor.core.modules.form.builder.model.FormElementVideo
import im.actor.core.modules.form.entity.DivisionDisplayModel
import im.actor.core.modules.form.util.DisplayConditionUtil
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.view.adapter.CascadeLevelAdapter
import im.actor.core.modules.form.view.adapter.FormRequestHeadersAdapter
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.util.StringUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Editor for one form-builder element. save() checks the widget inputs, writes them into model,
 * and stores the result in the module's item list or table item list.
 */
class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>(FormBuilderEditFieldFragBinding::inflate) {
    // bytes per megabyte
    private val FILE_SIZE_CONVERTOR = BigDecimal(1048576)

    private lateinit var model: FormElement
    private var insideTable: Boolean = false
    private var isUpdate: Boolean = false
    private var pageTag: String? = null

    private var cascadeLevelAdapter: CascadeLevelAdapter? = null
    internal val selectedFileFormat = ArrayList<String>()

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns. Fields already
     * written to model before that point, such as validationUrl or options, keep their new values.
     */
    private fun save() {
        // Display-condition formulas are only checked for elements outside a table, against the
        // top-level item list.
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
        // Types 23 and 24 need no title. Instead they need either a local file path or existing
        // content, checked below.
        if (!listOf(23, 24).contains(model.type)) {
            if (binding.formBuilderTitleET.text.isNullOrBlank()) {
                toast(R.string.form_title_required)
                return
            }
        }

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

        val validationUrl = binding.formBuilderValidationByClickET.text.toString().trim()
        // An empty URL means no click validation. toHttpUrlOrNull returns null for anything that
        // is not an http or https URL.
        if (validationUrl.isNotEmpty() && validationUrl.toHttpUrlOrNull() == null) {
            toast(R.string.form_validation_error_invalid_url)
            return
        }
        model.validationUrl = validationUrl
        if (validationUrl.isNotEmpty()) {
            // A header row is dropped only when both key and value are blank. A row with just one
            // side filled still reaches validateHeaders.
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

        if (builder.elements.isNotEmpty()) {
            // Only the first builder element's value becomes the default.
            model.defaultValue = builder.elements[0].value
        }

        if (!binding.formBuilderCodeET.text.isNullOrBlank()) {
            // Uniqueness is checked only for a non-blank code that differs from the current one. A
            // blank code skips the check entirely.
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

        // Lines are split on newlines and duplicates are dropped, keeping the first occurrence, so
        // "A\nB\nA" gives [A, B]. Types 9 and 10 need at least two distinct options.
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

        val autoCompleteUrl = binding.formBuilderAutoCompleteET.text.toString().trim()
        if (autoCompleteUrl.isNotEmpty() && autoCompleteUrl.toHttpUrlOrNull() == null) {
            toast(R.string.form_autocomplete_error_invalid_url)
            return
        }

        // Autocomplete cannot be combined with hidden characters or with a mask.
        if (autoCompleteUrl.isNotEmpty() && binding.formBuilderFlagsHideCharCB.isChecked) {
            toast(R.string.form_autocomplete_error_conflict_with_hide_char)
            return
        }

        if (autoCompleteUrl.isNotEmpty() && binding.formBuilderMaskCB.isChecked) {
            toast(R.string.form_autocomplete_error_conflict_with_mask)
            return
        }

        // Stays null when there is no autocomplete URL, which clears any stored headers.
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
                // A null adapter skips the level-count check.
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
                    model.ext!!["cascadeLevels"] = Gson().toJson(cascadeLevelAdapter!!.itemList)
                }
            }
            21 -> {
                // isAdmin is always true, and only the remaining division levels follow the
                // checkboxes.
                model.display = JsonProcessor.getDisplayFromDivisions(
                    DivisionDisplayModel(
                        isAdmin = true,
                        isProvince = binding.formCDProvinceCB.isChecked,
                        isTownship = binding.formCDTownshipCB.isChecked,
                        isCity = binding.formCDCityCB.isChecked,
                        isDistrict = binding.formCDDistrictCB.isChecked,
                        isVillage = binding.formCDVillageCB.isChecked
                    )
                )
            }
            3, 1 -> {

                if (model.type == 3) {
                    // The old flag is removed first, so an unchecked box clears it. It is written
                    // back only when checked.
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

                // Non-numeric text parses to null. That removes the stored bound unless its
                // checkbox requires a value. Equal min and max are accepted.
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
                    try {
                        // Compiled only to reject invalid syntax. The raw string is what gets
                        // stored.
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

                if(model.type == 3){
                    // The right-hand model is still the property, because the local is not yet in
                    // scope. The rebuilt element replaces this.model, so the autocomplete step
                    // below starts from it and keeps the hide-char and mask settings.
                    val model = model.toBaseFormElement(requireContext()) as FormElementTextNumber
                    model.setIsHideChar(binding.formBuilderFlagsHideCharCB.isChecked)
                    this.model = model.toFormElement()
                } else if(this.model.type == 1) {
                    val model = model.toBaseFormElement(requireContext()) as FormElementTextSingleLine
                    model.setIsHideChar(binding.formBuilderFlagsHideCharCB.isChecked)
                    model.setMask(mask)
                    this.model = model.toFormElement()
                }

                // With the if-block locals out of scope, model here is the property that was just
                // reassigned above. Moving this step before the type 3/1 block would let that
                // block overwrite the autocomplete settings.
                val model = model.toBaseFormElement(requireContext()) as BaseElementText
                model.setAutoCompleteUrl(autoCompleteUrl)
                model.setAutoCompleteHeaders(autoCompleteHeaders)
                this.model = model.toFormElement()
            }
            2, 4, 5, 6 -> {
                val model = model.toBaseFormElement(requireContext()) as BaseElementText
                model.setAutoCompleteUrl(autoCompleteUrl)
                model.setAutoCompleteHeaders(autoCompleteHeaders)
                this.model = model.toFormElement()
            }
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

                        // Megabytes to bytes: 2.5 * 1048576 = 2621440. An input of "0" or "0.0"
                        // gives 0.
                        val calculatedSize = originalNumStr.multiply(FILE_SIZE_CONVERTOR).toInt()
                        if (calculatedSize == 0) { // entered file size value must not be 0
                            // Thrown so that zero gets the same invalid-size toast as unparsable
                            // text, which fails in the BigDecimal constructor.
                            throw Exception("file size limit can not be 0")
                        }
                        documentModel.setFileSizeLimit(calculatedSize)
                    } catch (ex: Exception) {
                        toast(R.string.form_error_limit_size_is_invalid)
                        return
                    }
                } else { // file size limit is unchecked
                    documentModel.setFileSizeLimit(null)
                }

                if (binding.formBuilderMaxFileCountCB.isChecked) { // max file count is checked
                    if(binding.formBuilderMaxFileCountET.text.isNullOrBlank()){ // required error
                        toast(R.string.form_error_file_count_is_required)
                        return
                    }
                    // Blank input was already rejected above.
                    val maxCount = binding.formBuilderMaxFileCountET.text.toString().toInt()
                    documentModel.setMaxFileCount(maxCount)
                } else { // max file count is unchecked
                    documentModel.setMaxFileCount(null)
                }

                if (binding.formBuilderFileTypesCB.isChecked) { // file type
                    // Type 13 takes the allowed types as free text. Types 14 and 17 join the
                    // chosen formats with commas and strip spaces, so ["mp4", " mov"] becomes
                    // "mp4,mov".
                    if (this.model.type == 13) {
                        if(binding.formBuilderFileTypesET.text.isNullOrBlank()){ // required error
                            toast(R.string.form_error_limit_type_is_invalid)
                            return
                        }
                        documentModel.setAllowedTypes(binding.formBuilderFileTypesET.text.toString())
                    } else {
                        if(selectedFileFormat.isEmpty()){ // required error
                            toast(R.string.form_error_limit_type_is_invalid)
                            return
                        } else {
                            documentModel.setAllowedTypes(selectedFileFormat.joinToString(",").replace(" ", ""))
                        }
                    }
                } else { // is unchecked file type
                    documentModel.setAllowedTypes(null)
                }


                if (this.model.type == 17) {
                    // model is the local built above. documentModel is the same object, so every
                    // setter lands in the element converted back below.
                    val videoElementText = model as FormElementVideo

                    if (binding.formBuilderVideoDurationLimitCB.isChecked) {
                        if(binding.formBuilderVideoDurationLimitET.text.isNullOrEmpty()) {
                            toast(R.string.form_error_video_duration_is_required)
                            return
                        }
                        val durationLimit = binding.formBuilderVideoDurationLimitET.text.toString().toInt()

                        // A duration of zero is rejected.
                        if (durationLimit != 0) { // entered duration is valid
                            videoElementText.setDurationLimit(durationLimit)
                        } else { // entered duration is invalid
                            toast(R.string.form_error_video_duration_is_invalid)
                            return
                        }

                    } else { // video duration is unchecked
                        videoElementText.setDurationLimit(null)
                    }
                }

                this.model = model.toFormElement()

            }
            18 -> {
                val model = model.toBaseFormElement(requireContext()) as FormElementUser
                var maxPersonCount: Int? = null
                // When unchecked, maxPersonCount stays null, which clears the limit. Both
                // unparsable text and zero end at the invalid-count toast.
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
                model.setMaxUserCount(maxPersonCount)
                this.model = model.toFormElement()
            }
            else -> {
                // Other types drop the text-validation keys and any division display.
                model.ext?.remove("isMobileValidation")
                model.ext?.remove("minValidation")
                model.ext?.remove("maxValidation")
                model.ext?.remove("regexValidation")
                model.display = null
            }
        }

        if (isUpdate) {
            if(insideTable) {
                // Elements in a table never keep a page tag on update. New table elements leave
                // pageTag as it is.
                this.model.pageTag = null
                // With the case-branch locals out of scope, model is the property holding the
                // final element.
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

        // The page tag is returned under "PARAM_4" only when one was set.
        if(this.pageTag != null) {
            requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("PARAM_4", pageTag)
            })
        } else {
            requireActivity().setResult(Activity.RESULT_OK)
        }
        finishActivity()
    }
}
