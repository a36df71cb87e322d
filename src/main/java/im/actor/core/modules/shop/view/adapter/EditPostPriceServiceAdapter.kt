/*
 * Backs a list of post price rows kept in the caller's own ArrayList, which the adapter changes in
 * place. Callers add or replace rows through addItem and changeItem. The view holders read the row
 * index when a button is clicked: edit goes to onEdit, and delete removes the row and then calls
 * onRemoved.
 */
package im.actor.core.modules.shop.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.form.util.Formatter.getSeparatedString
import im.actor.core.modules.shop.entity.PostPriceService
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopPostPriceItemBinding
import im.actor.sdk.util.gone

/**
 * The shop's post price services: title, weight range (open above when to_weight is null) and
 * price. When editable, each row's edit button hands the service and its index to onEdit, and its
 * delete button takes the row out and then tells onRemoved.
 */
class EditPostPriceServiceAdapter(
    val list: ArrayList<PostPriceService>,
    private val isEditable: Boolean,
    private val currency: String,
    private val onEdit: (PostPriceService, Int) -> Unit,
    private val onRemoved: (PostPriceService, Int) -> Unit
) : RecyclerView.Adapter<EditPostPriceServiceAdapter.ViewHolder>() {

    /**
     * Passing notify = false lets a caller fill or change the list without per-item notifications
     * and refresh the view itself later.
     */
    fun addItem(item: PostPriceService, notify: Boolean) {
        list.add(item)
        if (notify) notifyItemInserted(list.size - 1)
    }

    fun changeItem(item: PostPriceService, position: Int, notify: Boolean) {
        list[position] = item
        if (notify) notifyItemChanged(position)
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ShopPostPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.run {
            shopPostPriceTitleTV.text = item.title
            // A null to_weight becomes an empty upper bound in the formatted string. The price is
            // digit-grouped by getSeparatedString before the currency is appended.
            shopPostPriceDetailTV.text = root.context.getString(R.string.shop_post_price_detail, item.from_weight.toString(),
                item.to_weight?.toString() ?: "", getSeparatedString(item.price.toString(), false) + " " + currency)
        }
    }

    inner class ViewHolder(val binding: ShopPostPriceItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // isEditable is fixed for the adapter's life, so the buttons are hidden once per
            // holder and bind never has to show them again.
            if (!isEditable) {
                binding.shopPostPriceEditIB.gone()
                binding.shopPostPriceDeleteIB.gone()
            }
            binding.shopPostPriceEditIB.setOnClickListener {
                val position = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while a layout is pending or after the row
                // is gone; skipping it keeps -1 from indexing the list.
                if (position != RecyclerView.NO_POSITION) onEdit(list[position], position)
            }
            binding.shopPostPriceDeleteIB.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The row is removed and notified before onRemoved runs, so the callback sees
                    // the shortened list along with the index the item had before removal.
                    val item = list.removeAt(position)
                    notifyItemRemoved(position)
                    onRemoved(item, position)
                }
            }
        }
    }
}
