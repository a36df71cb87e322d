/*
 * Shows chats as cells built in code, with the list and the search text each set whole and every
 * row redrawn. The adapter keeps no selection of its own: at bind time it asks isSelected or
 * selectedInNetwork. Taps go to onPeerClicked or onNetworkClicked. A group of type NETWORK is
 * treated as a network, and any other group or user as a peer. The part of a name that matches the
 * query is bolded.
 */
package im.actor.sdk.controllers.conversation.forward

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.view.avatar.AvatarView

/**
 * The chats that messages can be forwarded to, a cell each: a tap selects a chat, or opens a
 * network (which shows how many of its chats are selected).
 */
class ForwardAdapter(
    private val onPeerClicked: (Peer) -> Unit,
    private val onNetworkClicked: (Int) -> Unit,
    private val isSelected: (Peer) -> Boolean,
    private val selectedInNetwork: (Int) -> Int
) : RecyclerView.Adapter<ForwardAdapter.PeerHolder>() {

    private var items: List<Peer> = emptyList()
    private var query = ""

    fun setItems(peers: List<Peer>) {
        items = peers
        notifyDataSetChanged()
    }

    /**
     * The searched text, which names show in bold.
     */
    fun setQuery(query: String) {
        this.query = query
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeerHolder {
        val context = parent.context
        val avatar = AvatarView(context).init(Screen.dp(48f), 20f)
        val title = AppCompatTextView(context).apply { maxLines = 2; gravity = Gravity.CENTER }
        // The check box ignores taps so they reach the cell's click listener.
        val check = AppCompatCheckBox(context).apply { isClickable = false }
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val padding = Screen.dp(8f)
            setPadding(padding, padding, padding, padding)
            addView(avatar, LinearLayout.LayoutParams(Screen.dp(48f), Screen.dp(48f)))
            addView(title)
            addView(check)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return PeerHolder(cell, avatar, title, check)
    }

    override fun onBindViewHolder(holder: PeerHolder, position: Int) {
        val peer = items[position]
        // 0 stands for "not a network"; it is set only when the group's type is NETWORK.
        var networkId = 0
        if (peer.peerType == PeerType.GROUP) {
            val group = ActorSDKMessenger.groups().get(peer.peerId)
            holder.avatar.bind(group)
            holder.title.text = bold(group.name.get())
            if (group.groupType == GroupType.NETWORK) networkId = peer.peerId
        } else {
            val user = ActorSDKMessenger.users().get(peer.peerId)
            holder.avatar.bind(user)
            holder.title.text = bold(user.name.get())
        }
        if (networkId != 0) {
            // The count of chats picked in the network becomes the check box text, e.g. 3 gives a
            // checked box reading "3"; 0 gives an unchecked box with no text.
            val count = selectedInNetwork(networkId)
            holder.check.isChecked = count > 0
            holder.check.text = if (count > 0) count.toString() else ""
            // A network tap only calls back; unlike a peer tap, this row is not rebound here.
            holder.itemView.setOnClickListener { onNetworkClicked(networkId) }
        } else {
            holder.check.isChecked = isSelected(peer)
            holder.check.text = ""
            holder.itemView.setOnClickListener {
                onPeerClicked(peer)
                // The row is rebound after the callback so that its check box shows the new
                // isSelected answer. The position is read at click time, since the row may have
                // moved since it was bound.
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }

    private fun bold(name: String?): CharSequence {
        val text = name ?: ""
        // The query is trimmed and its first match is found, ignoring case; a blank query or no
        // match gives plain text. E.g. the name "Team Alpha" with the query " alp" gives start 5,
        // so "Alp" is bolded.
        val start = if (query.isBlank()) -1 else text.indexOf(query.trim(), ignoreCase = true)
        if (start < 0) return text
        return android.text.SpannableString(text).apply {
            setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, start + query.trim().length, 0)
        }
    }

    class PeerHolder(view: View, val avatar: AvatarView, val title: AppCompatTextView, val check: AppCompatCheckBox) :
        RecyclerView.ViewHolder(view)
}
