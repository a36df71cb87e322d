/*
 * Backs a category spinner with a leading null entry. Its selected view and its drop-down rows are
 * built the same way, showing only the title, with a placeholder for the null entry.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterItemSpinnerBinding

/**
 * The categories of a spinner after position 0, which is no category (a null item): the category
 * at index i is at position i + 1.
 */
class CategoryDropDownAdapter(context: Context, categories: ArrayList<CategoryModel>) :
    ArrayAdapter<CategoryModel?>(context, R.layout.adapter_item_spinner, R.id.title, listOf<CategoryModel?>(null) + categories) {

    /**
     * convertView is reused when given. The null item at position 0 shows the "categories" label
     * as a placeholder, and the icon is always hidden.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.adapter_item_spinner, parent, false)
        AdapterItemSpinnerBinding.bind(view).apply {
            icon.visibility = View.GONE
            title.text = getItem(position)?.title ?: context.getString(R.string.finance_settings_categories)
        }
        return view
    }

    /**
     * Drop-down rows reuse getView, so the open list looks like the closed spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        getView(position, convertView, parent)
}
