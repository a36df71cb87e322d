/*
 * Shows a plain list of EntryModel rows in a RecyclerView, each drawn by an EntryItem view. A tap
 * either reports the entry to the listener or, while isInSelectionMode is set, toggles it in the
 * shared selection set. Each holder reads peer, isAdmin, isInSelectionMode and selection from the
 * adapter when it binds or is clicked. A change to the mode flag therefore shows only on rows
 * bound afterwards. Recycled holders release their view through EntryItem.unbind.
 */
package im.actor.core.modules.form.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.view.EntryItem

class EntryAdapter(
    val peer: Peer,
    val isAdmin: Boolean,
    val listener: EventListener
) : RecyclerView.Adapter<EntryAdapter.ItemViewHolder>() {
    var isInSelectionMode: Boolean = false
    /**
     * Assigning a new list redraws every row through notifyDataSetChanged, with no diffing between
     * the old and new lists.
     */
    var items = emptyList<EntryModel>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Membership is by EntryModel equality, so toggling depends on that type's equals and
     * hashCode.
     */
    val selection = mutableSetOf<EntryModel>()

    private fun getItem(position: Int): EntryModel? {
        // Returns null for a position past the list end instead of throwing, and onBindViewHolder
        // then leaves the holder as it was.
        return if (position < items.size) items[position] else null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(EntryItem(viewGroup.context))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        getItem(position)?.let { model ->
            holder.bind(model)
        }
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    inner class ItemViewHolder(private val container: EntryItem) : RecyclerView.ViewHolder(container) {

        fun bind(model: EntryModel) {
            container.bind(peer, isAdmin, model, true, isInSelectionMode, selection)
            container.setOnClickListener {
                if (isInSelectionMode) {
                    if (selection.contains(model)) {
                        selection.remove(model)
                    } else {
                        selection.add(model)
                    }
                    // Rebinds only this row so its selected state redraws. bindingAdapterPosition
                    // is read at click time because a position captured at bind could be stale by
                    // then.
                    notifyItemChanged(bindingAdapterPosition)
                    listener.onSelectionChanged()
                } else {
                    listener.onClick(model, model.isPending)
                }
            }
            container.setOnLongClickListener {
                // The listener's Boolean result decides whether the long press is consumed.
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

        fun onSelectionChanged() {}
    }
}
