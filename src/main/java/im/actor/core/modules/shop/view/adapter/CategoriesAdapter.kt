/*
 * Shows a fixed list of CategoryModel rows as title-only items. Each bound row sends its tap and
 * its long press back to the CategoriesFragment, which does the editing and deleting.
 */
package im.actor.core.modules.shop.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.shop.controller.settings.CategoriesFragment
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.sdk.databinding.AdapterItemListBinding
import im.actor.sdk.util.gone

/**
 * The shop's categories: a tap renames one, a long press deletes it (through the fragment).
 */
class CategoriesAdapter(private val fragment: CategoriesFragment, private val categories: List<CategoryModel>) :
    RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AdapterItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    inner class ViewHolder(private val binding: AdapterItemListBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The shared item layout also has an icon and a description, which category rows never
         * fill, so they are hidden once per holder.
         */
        init {
            binding.icon.gone()
            binding.description.gone()
        }

        fun bind(model: CategoryModel) {
            binding.title.text = model.title
            // Listeners are set again on every bind, so a recycled holder acts on the model it
            // shows now, not an earlier one.
            itemView.setOnClickListener { fragment.addOrEdit(model) }
            itemView.setOnLongClickListener {
                fragment.delete(model)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }
    }
}
