package im.actor.core.modules.chats.view.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatSearchResultItem
import im.actor.sdk.databinding.AdapterChatSearchBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The results of a search inside the chat of peer, newest first, with query in bold. Keeps the
 * result the chat shows: up goes to the next (older) one, down to the previous one.
 */
class ChatSearchAdapter(
    private val peer: Peer,
    private val query: String?,
    private val onItemClicked: (ChatSearchResultItem) -> Unit
) : PagingDataAdapter<ChatSearchResultItem, ChatSearchAdapter.SearchViewHolder>(DIFF) {

    var totalCount: Int? = null
    var currentSearchItemPosition: Int? = null

    val currentItem: ChatSearchResultItem?
        get() = currentSearchItemPosition?.let { itemAt(it) }

    val nextItem: ChatSearchResultItem?
        get() = moveTo(currentSearchItemPosition?.plus(1) ?: 0)

    val previousItem: ChatSearchResultItem?
        get() = currentSearchItemPosition?.let { moveTo(it - 1) }

    private fun itemAt(position: Int): ChatSearchResultItem? =
        if (position in 0 until itemCount) getItem(position) else null

    private fun moveTo(position: Int): ChatSearchResultItem? =
        itemAt(position)?.also { currentSearchItemPosition = position }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder =
        SearchViewHolder(AdapterChatSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val item = getItem(position) ?: return
        with(holder.binding) {
            searchSenderTV.text = ActorSDKMessenger.users().get(item.senderId).name.get()
            searchDateTV.text = ActorSDKMessenger.messenger().formatter.formatDate(item.sortDate)
            searchTextTV.text = highlight(item.textData ?: "")
            root.setOnClickListener {
                currentSearchItemPosition = holder.bindingAdapterPosition
                onItemClicked(item)
            }
        }
    }

    private fun highlight(text: String): CharSequence {
        val result = SpannableString(text)
        if (!query.isNullOrEmpty()) {
            var index = text.indexOf(query, ignoreCase = true)
            while (index >= 0) {
                result.setSpan(StyleSpan(Typeface.BOLD), index, index + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = text.indexOf(query, index + query.length, ignoreCase = true)
            }
        }
        return result
    }

    class SearchViewHolder(val binding: AdapterChatSearchBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ChatSearchResultItem>() {
            override fun areItemsTheSame(oldItem: ChatSearchResultItem, newItem: ChatSearchResultItem) = oldItem.rid == newItem.rid
            override fun areContentsTheSame(oldItem: ChatSearchResultItem, newItem: ChatSearchResultItem) = oldItem == newItem
        }
    }
}
