package im.actor.core.modules.form.controller

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.entity.CascadeLevel
import im.actor.core.modules.form.view.adapter.CascadeLevelAdapter
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.showSafe

class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>() {

    private var isCollapsed: Boolean = true
    private var insideTable: Boolean = false
    private lateinit var model: FormElement
    private var cascadeLevelAdapter: CascadeLevelAdapter? = null

    /**
     * Rebuilds the default-value editor from the model's value rather than from any earlier input.
     */
    private fun bindDefaultValue() {
        collection = binding.formBuilderDefaultValueElementRV
        builder = FormBuilder.buildForDefaultValue(context, collection)
        builder.peer = peer
        builder.fragment = this
        builder.pickListener = this
        updateDefaultValue(true)
    }

    private fun updateDefaultValue(getValueFromModel: Boolean = false) {
        val element = model.pureElement.toBaseFormElement(requireContext())
        if (getValueFromModel) {
            element.value = model.defaultValue
        } else {
            // When rebuilding, the first existing element's value is carried over so an edited
            // default survives. With no elements yet, the converted element keeps whatever value
            // the conversion gave it.
            if (!builder.elements.isNullOrEmpty()) {
                element.value = builder.elements[0].value
            }
        }
        builder.addFormElements(listOf(element))
        // Cleared after adding so the default can always be edited here, even when the field
        // itself is configured read-only.
        if (builder.elements.isNotEmpty()) builder.elements[0].isReadOnly = false
    }

    private fun bindCascadeLevels() {
        // A missing ext map and a blank entry both return here, so the non-null assertions below
        // only run on a non-blank value. An empty JSON array still replaces the adapter's levels
        // with an empty list.
        if (model.ext?.get("cascadeLevels").isNullOrBlank()) return
        cascadeLevelAdapter?.setLevels(
            Gson().fromJson<ArrayList<CascadeLevel>>(
                model.ext!!["cascadeLevels"]!!,
                object : TypeToken<ArrayList<CascadeLevel>>() {}.type
            )
        )
    }

    private fun showEditLevelDialog(level: CascadeLevel? = null) {
        // This local binding shadows the fragment's binding, so inside the dialog callbacks it
        // always refers to the dialog's views.
        val binding = DialogWithEditTextBinding.inflate(layoutInflater)
        level?.let {
            binding.dialogTitle.setText(it.name)
        }
        MaterialAlertDialogBuilder(requireContext())
            .setPositiveButton(im.actor.sdk.R.string.dialog_accept) { _, _ ->
                if (level == null) {
                    // A null level means the dialog was opened to add a new level with the typed
                    // name.
                    cascadeLevelAdapter?.add(binding.dialogTitle.text.toString())
                } else {
                    // The level object is renamed in place, so the adapter has to be told
                    // explicitly that its data changed.
                    level.name = binding.dialogTitle.text.toString()
                    cascadeLevelAdapter?.notifyDataSetChanged()
                }
            }
            .setNegativeButton(im.actor.sdk.R.string.dialog_cancel, null)
            .setView(binding.root)
            .setOnDismissListener {
                // Posting defers hiding the keyboard until the dismissal has finished. It hides it
                // through the fragment's view, not the dialog's.
                binding.root.post {
                    KeyboardHelper.setImeVisibility(view, false)
                }
            }
            .showSafe()

        // Requested right after showing so the keyboard opens on the dialog's text field.
        KeyboardHelper.setImeVisibility(binding.dialogTitle, true)
    }

    private fun bindCollapsedItems(model: FormElement) {
        // True when the in-summary flag must stay hidden for this field
        val isVisible =
            insideTable || listOf(12, 13, 14, 17, 20, 0, 15, 23, 24).contains(model.type)

        binding.formBuilderHintTIL.visibility =
            if (!isCollapsed && !listOf(0, 15, 23, 24).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderCodeTIL.visibility = if (isCollapsed) View.GONE else View.VISIBLE

        binding.formBuilderOptionsContainerCL.visibility =
            if (listOf(9, 10).contains(model.type)) View.VISIBLE else View.GONE

        binding.formBuilderCountryDivisionsListLL.visibility =
            if (model.type == 21) View.VISIBLE else View.GONE

        binding.formBuilderColorLL.visibility =
            if (model.type == 15) View.VISIBLE else View.GONE

        // Shown only while collapsed, opposite to the advanced settings it reveals.
        binding.formBuilderMoreOptionsTV.visibility = if (!isCollapsed) View.GONE else View.VISIBLE

        binding.formBuilderFlagsRequiredCB.visibility =
            if (listOf(0, 15, 19, 23, 24).contains(model.type)) View.GONE else View.VISIBLE

        // isVisible is true when the flag must stay hidden, so the container shows only when
        // expanded and isVisible is false.
        binding.formBuilderFlagsInSummaryContainerCL.visibility =
            if (!isCollapsed && !isVisible) View.VISIBLE else View.GONE

        binding.formBuilderFlagsForAdminContainerCL.visibility =
            if (!isCollapsed && !insideTable) View.VISIBLE else View.GONE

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

        binding.formBuilderValuesLL.visibility =
            if (!isCollapsed && !listOf(0, 15, 23, 24, 19).contains(model.type)) View.VISIBLE else View.GONE

        // Types 1 through 6 are excluded here in addition to the group of types that also hide the
        // values section.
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

        // Autocomplete is offered for exactly the types 1 through 6, which is the set excluded
        // from validation by click.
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

        // Types 23 and 24 use their own help photo and help video sections instead of a title.
        binding.formBuilderTitleET.visibility = if (listOf(23, 24).contains(model.type)) View.GONE else View.VISIBLE
    }

}
