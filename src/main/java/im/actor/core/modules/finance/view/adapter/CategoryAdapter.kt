/*
 * RecyclerView adapter listing categories. Each row shows the title plus a type label coloured by
 * type. Tapping a row passes its CategoryModel to the onItemClick callback given at construction,
 * and replacing categories triggers a full rebind.
 */
package im.actor.core.modules.finance.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.util.Formatter
import im.actor.sdk.databinding.AdapterItemListBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.gone

class CategoryAdapter(private val onItemClick: (CategoryModel) -> Unit): RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    var categories: List<CategoryModel> = emptyList()
        set(value){
            field=value
            notifyDataSetChanged()
        }

    private fun getItem(position: Int): CategoryModel{
        return categories[position]
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater=LayoutInflater.from(parent.context)
        return ViewHolder(AdapterItemListBinding.inflate(inflater,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: AdapterItemListBinding): RecyclerView.ViewHolder(binding.root){

        init {
            binding.title.typeface= Fonts.regular()
            // The icon is hidden once per holder, since no row uses it.
            binding.icon.gone()
        }

        fun bind(model: CategoryModel){
            // Re-registered on every bind so a recycled holder reports the model it currently
            // shows, not the one it was created for.
            itemView.setOnClickListener {
                onItemClick(model)
            }
            binding.title.text = model.title
            binding.description.apply {
                // The label text and its colour both derive from model.type through Formatter.
                text= Formatter.getTagTypeTitle(model.type)
                setTextColor(Formatter.getTagColor(model.type))
            }
        }
    }
}
