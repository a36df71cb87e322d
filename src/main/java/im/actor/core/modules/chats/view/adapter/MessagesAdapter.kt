package im.actor.core.modules.chats.view.adapter

import android.view.ViewGroup
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.controller.MessagesFragment
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder

/**
 * The items of a chat, newest first, each in the holder that ViewHolderMatcher picks. The message
 * the chat last went to is highlighted when bound.
 */
class MessagesAdapter(
    val messagesFragment: MessagesFragment<*, *>,
    val peer: Peer,
    private val badgeGetter: MessagesFragment.MessageBadgeGetter
) : PagingDataAdapter<ChatItemModel, AbsMessageViewHolder>(DIFF) {

    private val matcher = ViewHolderMatcher()
    private val boundHolders = HashSet<AbsMessageViewHolder>()
    private var highlightedRid: Long? = null

    /**
     * The latest load states, idle until the first page arrives.
     */
    var loadState: CombinedLoadStates = LoadState.NotLoading(false).let {
        CombinedLoadStates(it, it, it, LoadStates(it, it, it))
    }
        private set

    init {
        addLoadStateListener { loadState = it }
    }

    fun setHighlightedMessage(rid: Long) {
        highlightedRid = rid
    }

    fun isHighlighted(rid: Long): Boolean = highlightedRid == rid

    /**
     * The message the chat went to is the selected one, whose caption can be selected.
     */
    fun isSelected(message: ChatItemModel.MessageModel): Boolean = isHighlighted(message.rid)

    override fun getItemViewType(position: Int): Int = matcher.getMatchId(peek(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsMessageViewHolder =
        matcher.onCreateViewHolder(viewType, this, parent, peer)

    override fun onBindViewHolder(holder: AbsMessageViewHolder, position: Int) {
        val item = getItem(position) ?: return
        // the previous item of the chat is the older one, below in the list
        val prev = if (position + 1 < itemCount) peek(position + 1) else null
        val readDate = (item as? ChatItemModel.MessageModel)?.readDate ?: 0
        holder.bindData(item, prev, readDate, readDate, badgeGetter.getMessageBadge(item, position))
        boundHolders.add(holder)
    }

    override fun onViewRecycled(holder: AbsMessageViewHolder) {
        holder.unbind()
        boundHolders.remove(holder)
    }

    /**
     * The screen's view is gone: every bound holder lets go of what it binds.
     */
    fun dispose() {
        boundHolders.forEach { it.unbind() }
        boundHolders.clear()
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ChatItemModel>() {
            override fun areItemsTheSame(oldItem: ChatItemModel, newItem: ChatItemModel): Boolean =
                if (oldItem is ChatItemModel.MessageModel && newItem is ChatItemModel.MessageModel) {
                    oldItem.rid == newItem.rid
                } else {
                    oldItem.javaClass == newItem.javaClass && oldItem.sortDate == newItem.sortDate
                }

            override fun areContentsTheSame(oldItem: ChatItemModel, newItem: ChatItemModel): Boolean =
                oldItem == newItem
        }
    }
}
