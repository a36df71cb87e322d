/*
 * Asks the editor for a BARCODE pick when tapped; the result comes back as the element's value
 * through FormBuilder.doPick.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.view.View
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement

/**
 * A scanned barcode's text.
 */
class FormElementBarcodeViewHolder(
    v: View,
    private val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    /**
     * No extra data is sent; with a null pick listener nothing happens.
     */
    override fun pick(input: BaseFormElement<*>, context: Context) {
        pickListener?.pick(PickType.BARCODE, input.tag, null)
    }
}
