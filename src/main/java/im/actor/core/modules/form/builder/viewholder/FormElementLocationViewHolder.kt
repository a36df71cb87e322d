/*
 * Starts a LOCATION pick, handing the current place to the map when the value parses.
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

/**
 * A place kept as "latitude,longitude", picked on the map.
 */
class FormElementLocationViewHolder(
    v: View,
    private val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    override fun pick(input: BaseFormElement<*>, context: Context) {
        val data = Bundle()
        // The value must split into exactly two numbers: "35.7, 51.4" sends latitude 35.7 and
        // longitude 51.4, while a blank or malformed value sends an empty bundle.
        input.value.split(",").mapNotNull { it.trim().toDoubleOrNull() }.takeIf { it.size == 2 }?.let {
            data.putDouble("latitude", it[0])
            data.putDouble("longitude", it[1])
        }
        pickListener?.pick(PickType.LOCATION, input.tag, data)
    }
}
