/*
 * Shows a time field through the element's representation and edits it with a 24-hour
 * `TimePickerDialog`. The answer is stored as minutes after midnight through `update`.
 */
package im.actor.core.modules.form.builder.viewholder

import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPickerTime

/**
 * A time of day kept as minutes after midnight.
 */
class FormElementPickerTimeViewHolder(
    v: View,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    override fun display(input: BaseFormElement<*>) = (input as FormElementPickerTime).getRepresentation()

    override fun pick(input: BaseFormElement<*>, context: Context) {
        // A blank or non-numeric value opens the picker at 00:00.
        val minutes = input.value.toIntOrNull() ?: 0
        // For 14:30 the stored value is 14*60+30 = "870". Reopening splits 870 back into 870/60 =
        // 14 hours and 870%60 = 30 minutes.
        TimePickerDialog(context, { _, hour, minute -> update(input, (hour * 60 + minute).toString()) },
            minutes / 60, minutes % 60, true).show()
    }
}
