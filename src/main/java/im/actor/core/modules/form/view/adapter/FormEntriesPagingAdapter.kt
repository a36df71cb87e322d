/*
 * Shows EntryModel rows from PagingData in EntryItem views, with updates arriving through
 * submitData and diffed by randomId. A tap opens the entry or, in selection mode, toggles it in
 * the selection set. Selection state lives in the adapter's selection set and isInSelectionMode
 * flag. Each holder reads both when it binds and when it is clicked.
 */
package im.actor.core.modules.form.view.adapter

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.view.EntryItem

class FormEntriesPagingAdapter(
    val peer: Peer,
    val isAdmin: Boolean,
    val listener: EventListener
) : PagingDataAdapter<EntryModel, FormEntriesPagingAdapter.TransactionViewHolder>(COMPARATOR) {

    var isInSelectionMode: Boolean = false

    /**
     * Membership is by EntryModel equality, not by randomId.
     */
    val selection = mutableSetOf<EntryModel>()

    companion object {
        private val COMPARATOR = object : DiffUtil.ItemCallback<EntryModel>() {
            override fun areItemsTheSame(oldItem: EntryModel, newItem: EntryModel): Boolean {
                // Identity is randomId alone, so a row keeps its place when its other fields
                // change. areContentsTheSame then decides whether it rebinds.
                return oldItem.randomId == newItem.randomId
            }

            override fun areContentsTheSame(oldItem: EntryModel, newItem: EntryModel): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TransactionViewHolder {
        return TransactionViewHolder(EntryItem(viewGroup.context))
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // getItem can return null for a slot that is not loaded yet. In that case the holder is
        // left unbound.
        getItem(position)?.let { transaction ->
            holder.bind(transaction)
        }
    }

    override fun onViewRecycled(holder: TransactionViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    inner class TransactionViewHolder(val container: EntryItem) : RecyclerView.ViewHolder(container) {

        fun bind(model: EntryModel) {
            container.bind(peer, isAdmin, model, true, isInSelectionMode, selection)
            container.setOnClickListener {
                if (isInSelectionMode) {
                    if (selection.contains(model)) {
                        selection.remove(model)
                    } else {
                        selection.add(model)
                    }
                    // Redraws just this row after the toggle, then notifies the listener so it can
                    // react to the changed selection.
                    notifyItemChanged(bindingAdapterPosition)
                    listener.onSelectionChanged()
                } else {
                    listener.onClick(model, model.isPending)
                }
            }
            container.setOnLongClickListener {
                // The returned Boolean tells the view whether the long press was handled.
                listener.onLongClick(model)
            }
        }

        fun unbind() {
            container.unbind()
        }
    }

    interface EventListener {
        fun onClick(model: EntryModel, isPending: Boolean)
        fun onLongClick(model: EntryModel): Boolean

        /**
         * It has an empty default, so listeners that never use selection need not override it.
         */
        fun onSelectionChanged() {}
    }
}
