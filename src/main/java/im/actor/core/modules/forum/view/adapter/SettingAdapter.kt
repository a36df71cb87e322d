/*
 * Shows one padded TextView per SettingItem with its title. A tap hands that row's item to the
 * listener, and does nothing when the listener is null.
 */
package im.actor.core.modules.forum.view.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.sdk.util.Screen

/**
 * The settings of the forum item itemId, a row each; a tap goes to the listener.
 */
class SettingAdapter(
    private val peer: Peer,
    private val itemId: Long,
    private val items: List<SettingItem>,
    private val listener: ((SettingItem) -> Unit)?
) : RecyclerView.Adapter<SettingAdapter.ViewHolder>() {

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context).apply {
        setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.text = items[position].title
        // The item is looked up by the position given at bind time.
        holder.view.setOnClickListener { listener?.invoke(items[position]) }
    }

    override fun getItemCount() = items.size
}
