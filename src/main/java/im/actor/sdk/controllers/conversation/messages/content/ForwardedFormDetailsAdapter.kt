/*
 * Shows a forwarded form's fields read only, one row per element of fields in list order, each
 * inflated from form_item_list. Each ViewHolder looks up its title and value views once. bind then
 * chooses the value text for each field.
 */
package im.actor.sdk.controllers.conversation.messages.content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPickerDate
import im.actor.core.modules.form.builder.model.FormElementPickerTime
import im.actor.sdk.R
import im.actor.sdk.util.spanLinks

/**
 * The fields of a forwarded form entry, read only: each title with its value ("-" when empty).
 */
class ForwardedFormDetailsAdapter(
    private val content: ForwardedFormContent,
    private val fields: List<BaseFormElement<*>>
) : RecyclerView.Adapter<ForwardedFormDetailsAdapter.ViewHolder>() {

    private var fragment: Fragment? = null

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun getItemCount() = fields.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.form_item_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(fields[position])

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.formEntryTitleTV)
        private val value: TextView = view.findViewById(R.id.formEntryDescriptionTV)

        fun bind(field: BaseFormElement<*>) {
            title.text = field.title
            val text = when {
                // A blank value is checked first, so an empty date or time field also shows "-";
                // filled date and time fields show getRepresentation instead of the stored value,
                // and every other field shows its value as is.
                field.value.isBlank() -> "-"
                field is FormElementPickerDate -> field.getRepresentation()
                field is FormElementPickerTime -> field.getRepresentation()
                else -> field.value
            }
            value.text = text
            // Runs after the text is set, on the same string, including "-".
            value.spanLinks(text)
        }
    }
}
