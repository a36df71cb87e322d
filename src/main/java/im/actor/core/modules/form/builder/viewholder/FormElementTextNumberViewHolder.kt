/*
 * A number row with no code of its own. The single-line holder's `bind` gives it a signed decimal
 * keypad and masks it when the element asks.
 */
package im.actor.core.modules.form.builder.viewholder

import android.view.View
import im.actor.core.modules.form.builder.listener.FormItemEditTextListener
import im.actor.core.modules.form.builder.listener.ValidateListener

class FormElementTextNumberViewHolder(
    v: View,
    textListener: FormItemEditTextListener?,
    validateListener: ValidateListener?,
    needExecuteAutoCompleteRequest: Boolean
) : FormElementTextSingleLineViewHolder(v, textListener, validateListener, needExecuteAutoCompleteRequest)
