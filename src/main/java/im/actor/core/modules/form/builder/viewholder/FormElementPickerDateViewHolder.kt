/*
 * Shows a date field through the element's own representation. On a tap, it asks the
 * `PickListener` for a date under `PickType.DATE`, passing the current value when it parses as a
 * whole number.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.os.Bundle
import android.view.View
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPickerDate

/**
 * A date kept as milliseconds; the editor's date picker answers through FormBuilder.doPick.
 */
class FormElementPickerDateViewHolder(
    v: View,
    private val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    /**
     * The cast requires that this holder is bound only to `FormElementPickerDate`; any other
     * element throws `ClassCastException`.
     */
    override fun display(input: BaseFormElement<*>) = (input as FormElementPickerDate).getRepresentation()

    override fun pick(input: BaseFormElement<*>, context: Context) {
        val data = Bundle()
        // A blank or non-numeric value leaves the "date" key out entirely, so the picker gets no
        // starting date.
        input.value.toLongOrNull()?.let { data.putLong("date", it) }
        pickListener?.pick(PickType.DATE, input.tag, data)
    }
}
