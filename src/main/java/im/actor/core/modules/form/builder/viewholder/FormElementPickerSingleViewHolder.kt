/*
 * Lets the user choose one option of a `FormElementPickerSingle` in a single-choice dialog. The
 * choice, or a cleared value from the deselect button, goes through `update`, which stores it and
 * puts the old value back if validation fails.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPickerSingle
import im.actor.sdk.R

/**
 * One choice out of the options; the value is the chosen option.
 */
class FormElementPickerSingleViewHolder(
    v: View,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    override fun pick(input: BaseFormElement<*>, context: Context) {
        // A null options list gives an empty dialog rather than a crash.
        val options = (input as FormElementPickerSingle).options.orEmpty().toTypedArray()
        // `indexOf` returns -1 when the current value is not among the options, which leaves no
        // item checked.
        MaterialAlertDialogBuilder(context)
            .setTitle(input.title)
            .setSingleChoiceItems(options, options.indexOf(input.value)) { dialog, which ->
                update(input, options[which])
                // The dialog closes right after a choice, so one tap both selects and confirms.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.form_deselect) { _, _ -> update(input, "") }
            .show()
    }
}
