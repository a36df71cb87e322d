/*
 * Backs a source spinner whose first entry is optionally null. The selected view and the drop-down
 * rows share getView, which shows only the title or a placeholder.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterItemSpinnerBinding

/**
 * The sources of a spinner; with hasEmptyItem, position 0 is no source (a null item), so the
 * source at index i is at position i + 1.
 */
class SourceDropDownAdapter(context: Context, hasEmptyItem: Boolean, sources: ArrayList<SourceModel>) :
    ArrayAdapter<SourceModel?>(context, R.layout.adapter_item_spinner, R.id.title,
        (if (hasEmptyItem) listOf<SourceModel?>(null) else emptyList()) + sources) {

    /**
     * convertView is reused when given. A null item, present only with hasEmptyItem, shows the
     * "sources" label as a placeholder.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.adapter_item_spinner, parent, false)
        AdapterItemSpinnerBinding.bind(view).apply {
            icon.visibility = View.GONE
            title.text = getItem(position)?.title ?: context.getString(R.string.finance_settings_sources)
        }
        return view
    }

    /**
     * Drop-down rows reuse getView, so the open list matches the closed spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        getView(position, convertView, parent)
}
