/*
 * Feeds the media pager with photo and video messages. Each message's content class picks a view
 * type, the view type picks the holder class, and binding hands the message to that holder. The
 * list can be replaced whole or extended at its end, and binding a page near the end asks the
 * owner for more through onLoadMore. When a view is recycled its holder is unbound, which releases
 * its file binding.
 */
package im.actor.sdk.controllers.media.player.media.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.Message
import im.actor.core.entity.content.PhotoContent
import im.actor.core.entity.content.VideoContent
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerCallBack
import im.actor.sdk.controllers.media.player.media.controller.MediaPlayerFragment
import im.actor.sdk.databinding.MediaPlayerPhotoItemBinding
import im.actor.sdk.databinding.MediaPlayerVideoItemBinding
import im.actor.sdk.util.LayoutUtil

class MediaPlayerAdapter(
    var firstMessageId: Long?,
    private val parentCallBack: MediaPlayerCallBack
) : RecyclerView.Adapter<MediaPlayerBaseViewHolder<*>>() {
    private companion object {
        /**
         * How many of the last positions trigger a load request when bound.
         */
        const val LOAD_GAP = 5
    }

    private var items = ArrayList<Message>()

    /**
     * In right-to-left layouts the given list is reversed in place before it is kept, so the
     * caller's list changes too and positions count from the other end.
     */
    fun setItems(value: ArrayList<Message>) {
        if (LayoutUtil.isRTL) value.reverse()
        items = value
        notifyDataSetChanged()
    }

    /**
     * Linear search by rid. A null firstMessageId, an empty list and no match all return -1.
     */
    fun getFirstMessageIndex(): Int {
        items.forEachIndexed { index, message ->
            if (firstMessageId == null) return -1
            if (message.rid == firstMessageId) return index
        }
        return -1
    }

    /**
     * Appended messages go after the existing ones and are not reversed, even in right-to-left
     * layouts.
     */
    fun appendItems(messages: List<Message>) {
        val startPosition = itemCount
        this.items.addAll(messages)
        notifyItemRangeInserted(startPosition, messages.size)
    }

    private fun getItem(position: Int): Message {
        return items[position]
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any content other than photo or video throws, so every message given to the adapter must be
     * one of these two.
     */
    override fun getItemViewType(position: Int): Int {
        val content = getItem(position).content
        return when (content) {
            is PhotoContent -> MediaPlayerFragment.Companion.MediaType.PHOTO.ordinal
            is VideoContent -> MediaPlayerFragment.Companion.MediaType.VIDEO.ordinal
            else -> throw Exception("Illegal MediaType")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaPlayerBaseViewHolder<*> {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            MediaPlayerFragment.Companion.MediaType.PHOTO.ordinal -> {
                MediaPlayerPhotoHolder(
                    MediaPlayerPhotoItemBinding.inflate(layoutInflater, parent, false),
                    parentCallBack
                )
            }

            MediaPlayerFragment.Companion.MediaType.VIDEO.ordinal -> {
                MediaPlayerVideoHolder(
                    MediaPlayerVideoItemBinding.inflate(layoutInflater, parent, false),
                    parentCallBack
                )
            }

            else -> throw Exception("Illegal MediaType")
        }
    }

    override fun onBindViewHolder(holder: MediaPlayerBaseViewHolder<*>, position: Int) {
        val message = getItem(position)
        when (holder) {
            is MediaPlayerPhotoHolder -> {
                holder.bind(message)
            }
            is MediaPlayerVideoHolder -> {
                holder.bind(message)
            }
        }
        // With 20 items, position 15 leaves 5 and triggers onLoadMore, as do positions 16 to 19.
        // The owner can therefore be asked several times before new items arrive.
        val remainingItems = itemCount - position
        if (remainingItems <= LOAD_GAP) {
            parentCallBack.onLoadMore()
        }
    }

    override fun onViewRecycled(holder: MediaPlayerBaseViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller skip the notify calls.
     */
    fun getItems(): ArrayList<Message> {
        return items
    }
}
