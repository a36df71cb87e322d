package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.form.util.DisplayConditionUtil
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.view.FormErrorDialog
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.sdk.R
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

/**
 * Editor for a single form element (model). It saves through the "next" menu item and, on delete,
 * removes the element from the table list or the main list depending on insideTable.
 */
class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>() {

    // Vars
    private lateinit var model: FormElement
    private var insideTable = false
    private var pageTag: String? = null
    private var isUpdate = false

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

    private fun bindDisplayCondition() {
        val displayCondition = JsonProcessor.getDisplayConditionsFromJson(model.displayConditions)
        val conditionSpannableString = DisplayConditionUtil.getConditionSpan(displayCondition, module.tempItemList.items, requireContext())

        // An empty condition text hides both the text and its delete icon, so there is never a
        // delete icon with nothing to delete.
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
        // These three colors store null rather than a hex string.
        if (newColor == Color.WHITE || newColor == Color.BLACK || newColor == ContextCompat.getColor(requireContext(), R.color.material_night_primary)) {
            model.color = null
        } else {
            // toHexString gives the ARGB digits with alpha first, e.g. 0xFF2196F3 becomes
            // "#ff2196f3".
            model.color = "#" + Integer.toHexString(newColor)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.edit).isVisible = false
        // Delete is offered only when editing an existing element.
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

    private fun delete() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.form_alert_delete_element)
            .setPositiveButton(R.string.dialog_accept) { _, _ ->

                if (insideTable) {
                    module.tempTableItemList.removeItem(model.tag)
                } else {
                    // Outside a table, the element cannot be removed while other elements' display
                    // conditions refer to its tag. distinctBy lists each referring element once,
                    // even if it refers to this tag several times.
                    val relatedFormElements = DisplayConditionUtil.getRelatedConditionElements(model.tag, module.tempItemList.items).distinctBy { it.tag }
                    if (relatedFormElements.isNotEmpty()) {
                        FormErrorDialog.show(
                            requireContext(),
                            elements = relatedFormElements.map { it.toBaseFormElement(requireContext()) },
                            args = bundleOf("title" to getString(R.string.form_has_related_display_condition))
                        )
                        // Leaves the dialog action without removing the element, setting a result
                        // or finishing, so the editor stays open.
                        return@setPositiveButton
                    }
                    module.tempItemList.removeItem(model.tag)
                }

                // The page tag goes back under "PARAM_4" so the caller can tell which page
                // changed. Without a page, only RESULT_OK is sent.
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
     * Any entry with a blank key or blank value rejects the whole list. Keys are compared after
     * trimming, so (" a", "1") and ("a ", "2") count as duplicates. Returns (false, null) after
     * showing a toast, or (true, map) with trimmed keys and values.
     */
    private fun validateHeaders(rawHeaders: List<Pair<String, String>>): Pair<Boolean, HashMap<String, String>?> {
        val headerList = rawHeaders.filter { (key, value) -> key.trim().isNotEmpty() && value.trim().isNotEmpty() }
        // A size change after filtering means at least one entry was blank.
        if (headerList.size != rawHeaders.size) {
            toast(R.string.form_elm_validation_headers_empty_entry_error)
            return false to null
        }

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

}
