/*
 * Shows a form entry for filling in or editing, built from the module's temporary element list,
 * and keeps visibility, calculated fields and the draft in step as values change. After the view
 * exists, load builds the FormBuilder into the recycler, notes whether any element carries a
 * display condition, applies those conditions, computes calculation elements and hands the builder
 * to parentCallback. Each value change then saves a draft, recomputes calculations while the
 * fragment is visible, and re-runs conditions only when some exist. onValidate wraps an element's
 * optional remote validation in a Promise that fails only when the request itself fails.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.textfield.TextInputEditText

import im.actor.core.entity.content.system.FormContent
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.listener.OnFormElementValueChangedListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.DisplayConditionUtil
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.databinding.FormEntryEditorBinding
import im.actor.sdk.util.KeyboardHelper

class EntryEditorFragment(val root:Boolean = true) : BaseEntryEditorFragment<FormEntryEditorBinding>(root),
    OnFormElementValueChangedListener, ValidateListener {

    private var hasCondition = false
    /**
     * An entry counts as an edit when the temporary list's entryId is non-zero; this is read once,
     * when the fragment is constructed.
     */
    private var isEdit = module.tempBaseFormElementList.entryId != 0L
    private var pageTag = ""
    private var oldContentField = ""
    var parentCallback : ((builder : FormBuilder) ->Unit)? = null
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // The page tag comes from the PARAM_1 argument, or is empty if that key is absent;
        // requireArguments throws if the fragment has no arguments at all.
        pageTag = requireArguments().getString("PARAM_1", "")

    }

    private val isAdminAndIsEdit: Boolean
        /**
         * True only when editing an existing entry and the group view model allows editing admins;
         * this flag is passed on to the validation request.
         */
        private get() = isEdit && groupVM.isCanEditAdmins.get()

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FormEntryEditorBinding {
        return FormEntryEditorBinding.inflate(inflater, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // collection must be assigned before load, because buildFromJson renders the elements into
        // it.
        collection = binding.formCollectionRV
        load()
    }

    private fun load() {

        builder = FormBuilder.buildFromJson(
            context, collection,
            module.tempBaseFormElementList.items,
            groupVM.isCanEditAdmins.get(),
            isEdit,
            this,
            this,
            true,pageTag
            
        )
        builder.peer = peer
        builder.fragment = this
        builder.pickListener = this


        // Keeps the string form of the exported fields as they stand right after building, before
        // any user change.
        oldContentField = FormContent.create(builder.exportToJson(false)).fields.toString()

        // hasCondition is decided once per load and gates every later condition check in
        // onValueChanged.
        if (builder.elements.any { baseFormElement ->
            JsonProcessor.getDisplayConditionsFromJson(baseFormElement.displayConditions) !=null
        }) {
            hasCondition = true
        }

        if (hasCondition) {
            checkConditions()
        }
        // Calculations run after conditions are applied, so they see the final shown or hidden
        // state.
        builder.computeCalculationElementIfNeeded()
        parentCallback?.invoke(builder)
    }

    override fun onResume() {
        super.onResume()
        // Recomputes on resume so calculated values reflect changes made while the fragment was in
        // the background.
        builder.computeCalculationElementIfNeeded()
    }

    override fun onValueChanged(baseFormElement: BaseFormElement<*>) {
        saveDraftIfNeeded()

        if (isVisible) {
            builder.computeCalculationElementIfNeeded()
        }

        if (hasCondition) {
            try {
                // Focus is captured before checkConditions, because showing or hiding elements can
                // rebind the list and move it.
                val focusedView = requireView().findFocus()
                checkConditions()
                if (baseFormElement.isEditableElement && focusedView != null && focusedView is TextInputEditText) {
                    // Re-evaluating conditions can rebind the list, so restore focus and caret afterwards
                    focusedView.post {
                        focusedView.requestFocus()
                    }
                    focusedView.post(Runnable {
                        val caretPosition = focusedView.selectionStart
                        val text: TextInputEditText = focusedView
                        // The caret is clamped to the text; for example, a caret at 7 in a
                        // 5-character text is set to 5.
                        if (caretPosition < 0 || caretPosition > text.text.toString().length) text.setSelection(
                            text.text.toString().length
                        ) else text.setSelection(caretPosition)
                    })
                } else {
                    // For non-editable elements or non-text focus, the keyboard is hidden instead.
                    KeyboardHelper.hideKeyboard(requireActivity())
                }
            } catch (e: Exception) {
                // Errors are only logged; for example, requireView throws once the view has been
                // destroyed.
                e.printStackTrace()
            }
        }
    }

    private fun checkConditions() {
        for (baseFormElement in builder.elements) {
            val conditionNode = JsonProcessor.getDisplayConditionsFromJson(
                baseFormElement.displayConditions
            )
            // Conditions are evaluated against the temporary list items. An element is shown when
            // it has no condition or its condition holds; a draft is saved only when the element's
            // state actually flips.
            if (conditionNode == null || DisplayConditionUtil.evaluateDisplayCondition(conditionNode, module.tempBaseFormElementList.items)) {
                if (baseFormElement.isGone) {
                    builder.showElement(baseFormElement)
                    saveDraftIfNeeded()
                }
            } else {
                if (!baseFormElement.isGone) {
                    builder.hiddenElement(baseFormElement)
                    saveDraftIfNeeded()
                }
            }
        }
    }

    private fun saveDraftIfNeeded() {
        module.tempBaseFormElementList.saveDraftIfNeeded()
    }

    override fun onValidate(formElement: BaseFormElement<*>, position: Int): Promise<Void> {
        // Elements without a validation URL pass at once, with no request made.
        return if (formElement.validationUrl.isNullOrEmpty()) {
            Promise.success<Void>(null)
        } else Promise<Void> { resolver: PromiseResolver<Void> ->
            module.sendValidationRequest(
                requireContext(),
                formElement.validationUrl,
                formElement.validationHeaders,
                builder,
                null,
                isAdminAndIsEdit,
                R.string.dialog_cancel
            ).then { aBoolean -> resolver.result(null) }.failure { e: Exception ->
                // An invalid value is not a validation failure of the request itself
                if (e.message == "HAS_NOT_VALID") {
                    resolver.result(null)
                } else {
                    resolver.error(e)
                }
            }
        }
    }

}
