/*
 * Renders the list given to updateDataSet as one row per Message, in the order given. On each bind
 * it reads the sender's name from the user store, the text when the content is a TextContent, and
 * the date formatted by the messenger. Replacing the list redraws every row, because
 * notifyDataSetChanged is used.
 */
package im.actor.core.modules.signal.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.TextContent
import im.actor.sdk.databinding.AdapterMailboxItemBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users

/**
 * A row per post of the signal group peer: who posted it, its text and its date.
 */
class HomeAdapter(private val context: Context?, private val peer: Peer) : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    private var posts: List<Message> = listOf()

    class ViewHolder(val binding: AdapterMailboxItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateDataSet(posts: List<Message>) {
        // The given list is kept as it is, not copied.
        this.posts = posts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(AdapterMailboxItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post = posts[position]
        holder.binding.title.text = users().get(post.senderId).name.get()
        // A post whose content is not text shows an empty subtitle.
        holder.binding.subtitle.text = (post.content as? TextContent)?.text ?: ""
        holder.binding.date.text = messenger().formatter.formatDateFull(post.date)
    }

    override fun getItemCount() = posts.size
}
