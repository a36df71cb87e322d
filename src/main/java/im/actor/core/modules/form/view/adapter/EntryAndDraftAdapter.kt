/*
 * Displays a mixed list of submitted entries and drafts through ListAdapter, which diffs each
 * submitted list against the previous one using COMPARATOR. onBindViewHolder converts each
 * AbstractEntry to its concrete type and routes it to the matching bind overload. Drafts are
 * wrapped in a temporary EntryModel so that the same EntryItem view can draw both kinds. Taps go
 * to onEntryClick or onDraftClick depending on the kind.
 */
package im.actor.core.modules.form.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.storage.AbstractEntry
import im.actor.core.modules.form.storage.DraftModel
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.view.EntryItem

class EntryAndDraftAdapter(val peer: Peer,
                           val isAdmin: Boolean,
                           val myUid: Int,
                           val listener: EventListener
) : ListAdapter<AbstractEntry, EntryAndDraftAdapter.ItemViewHolder>(COMPARATOR) {

    companion object {

        private val COMPARATOR = object : DiffUtil.ItemCallback<AbstractEntry>() {
            override fun areItemsTheSame(oldItem: AbstractEntry, newItem: AbstractEntry): Boolean {
                // && binds tighter than ||, so both items must be entries or both must be drafts,
                // and their randomId must also match. An entry and a draft with equal randomId
                // count as different rows.
                return (oldItem.isEntry() && newItem.isEntry() || oldItem.isDraft() && newItem.isDraft())
                        && oldItem.randomId == newItem.randomId
            }

            override fun areContentsTheSame(oldItem: AbstractEntry, newItem: AbstractEntry): Boolean {
                // Uses AbstractEntry's equals. A false result makes the row rebind while it keeps
                // its position.
                return oldItem == newItem
            }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(EntryItem(viewGroup.context))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        item?.let { model ->
            when {
                model.isEntry() -> {
                    holder.bind(model.toEntry())
                }
                model.isDraft() -> {
                    holder.bind(model.toDraft())
                }
                else -> throw Exception("Neither an entry nor a draft")
            }
        }
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    inner class ItemViewHolder(private val container: EntryItem) : RecyclerView.ViewHolder(container) {

        fun bind(model: EntryModel) {
            container.bind(peer, isAdmin, model, false)
            container.setOnClickListener {
                listener.onEntryClick(model, model.isPending)
            }
        }

        fun bind(model: DraftModel) {
            // A draft has no EntryModel of its own, so one is built from the draft's peerId, data
            // and date, with 0L and myUid as the other two arguments.
            container.bind(peer, isAdmin, EntryModel(model.peerId, 0L, myUid, model.data, model.date))
            container.setOnClickListener {
                // Hands the listener the original DraftModel, not the EntryModel built for
                // display.
                listener.onDraftClick(model)
            }
        }

        fun unbind() {
            container.unbind()
        }
    }

    interface EventListener {
        fun onEntryClick(model: EntryModel, isPending: Boolean)
        fun onDraftClick(model: DraftModel)

    }
}
