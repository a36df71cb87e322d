/*
 * Feeds a bound display list of stream activity models into a RecyclerView, one StreamAct view per
 * row. Each row is bound with its model and the peer given at construction, and a tap on the row
 * hands that row's model to the listener.
 */
package im.actor.sdk.controllers.activity.specials.view.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.Peer
import im.actor.runtime.android.view.BindedListAdapter
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.controllers.activity.specials.view.StreamAct
import im.actor.sdk.controllers.activity.specials.view.entity.StreamActVM

class StreamAdapter(displayList: BindedDisplayList<StreamActVM>, private val peer: Peer, val listener: (StreamActVM) -> Unit) : BindedListAdapter<StreamActVM, StreamAdapter.ItemViewHolder>(displayList) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(StreamAct(viewGroup.context))
    }

    override fun onBindViewHolder(holder: ItemViewHolder?, index: Int, model: StreamActVM) {
        holder?.bind(model, peer, listener)
    }

    class ItemViewHolder(private val container: StreamAct) : RecyclerView.ViewHolder(container) {
        fun bind(model: StreamActVM, peer: Peer, listener: (StreamActVM) -> Unit) {
            container.bind(peer, model)
            // The click listener is replaced on every bind, so a recycled view reports the model
            // it now shows rather than an earlier one.
            container.setOnClickListener {
                listener.invoke(model)
            }
        }
    }
}
