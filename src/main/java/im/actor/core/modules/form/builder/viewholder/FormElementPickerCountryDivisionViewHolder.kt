/*
 * Shows and edits a country-division field. `display` turns the stored JSON array into the joined
 * titles of its entries, and `pick` hands the current value and its shown text to the
 * `PickListener` under `PickType.COUNTRY`.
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
import im.actor.runtime.json.JSONArray

/**
 * A province, city or village, picked on CountryDivisionsFragment; the value is its JSON list of
 * the chosen divisions, shown by their titles.
 */
class FormElementPickerCountryDivisionViewHolder(
    v: View,
    private val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    /**
     * For `[{"title":"A"},{"title":"B"}]` this gives "A, B". An entry with no title adds an empty
     * name between the commas.
     */
    override fun display(input: BaseFormElement<*>): String = try {
        val divisions = JSONArray(input.value)
        (0 until divisions.length()).joinToString(", ") { divisions.getJSONObject(it).optString("title") }
    } catch (e: Exception) {
        // A value that is not a JSON array of objects is shown as it stands, so a malformed value
        // still fills the row.
        input.value
    }

    override fun pick(input: BaseFormElement<*>, context: Context) {
        val data = Bundle()
        // A null display is sent as an empty string, so the bundle always holds the key.
        data.putString("display", input.display ?: "")
        data.putString("record", input.value)
        pickListener?.pick(PickType.COUNTRY, input.tag, data)
    }
}
