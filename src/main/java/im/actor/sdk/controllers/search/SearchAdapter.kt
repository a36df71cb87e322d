/*
 * Shows search results in a RecyclerView, drawing header entries as a centered text row and all
 * other entries with SearchHolder. setSelectedFilterType narrows the bound display list into
 * filteredList by the group type that getGroupType resolves for each entry. Every count, view-type
 * and bind call reads that filtered list. setQuery only stores the text handed to each holder's
 * bind and then redraws all rows.
 */
package im.actor.sdk.controllers.search

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.GroupType
import im.actor.core.entity.PeerType
import im.actor.core.entity.SearchEntity
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.view.adapters.OnItemClickedListener

class SearchAdapter(private val context: Context,
                    private var displayList: BindedDisplayList<SearchEntity>,
                    private val onItemClickedListener: OnItemClickedListener<SearchEntity>): RecyclerView.Adapter<SearchHolder>() {

    /**
     * Starts as the full list with no filtering, and only setSelectedFilterType replaces it, so
     * SHOWCASE entries stay visible until that is first called.
     */
    private var filteredList: List<SearchEntity> = displayList.list
    private var query: String? = null
    private var groupType: GroupType? = null

    /**
     * Does not refilter; the stored query reaches the rows only through onBindViewHolder, which is
     * why every row is redrawn.
     */
    fun setQuery(query: String) {
        this.query = query
        notifyDataSetChanged()
    }

    fun setSelectedFilterType(groupType: GroupType?) {
        this.groupType = groupType
        // Entries with peer id 0 (e.g. headers) are always kept
        filteredList = if (groupType != null) {
            displayList.list.filter { if (it.peer.peerId != 0) this.groupType == getGroupType(it) else true }
        } else {
            // With no type chosen, everything except SHOWCASE entries is kept: a CHANNEL group, a
            // SHOWCASE group and a private chat leave the channel and the chat.
            displayList.list.filter {
                if (it.peer.peerId != 0) getGroupType(it) != GroupType.SHOWCASE else true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Uses the entity's own groupType when set; otherwise private peers count as OTHER, group
     * peers take the type of the group stored under that peer id, and any other peer type falls
     * back to OTHER.
     */
    fun getGroupType(searchEntity: SearchEntity): GroupType {
        if (searchEntity.groupType != null) return searchEntity.groupType!!
        val peer = searchEntity.peer
        return when {
            peer.peerType == PeerType.PRIVATE -> GroupType.OTHER
            peer.peerType == PeerType.GROUP -> {
                ActorSDKMessenger.groups().get(peer.peerId).groupType as GroupType
            }
            else -> GroupType.OTHER
        }
    }

    override fun getItemCount(): Int = filteredList.size

    override fun getItemViewType(position: Int): Int {
        // Type 1 marks header entries so onCreateViewHolder builds a SearchHolderEx for them; all
        // other entries get the default type 0.
        return if (filteredList[position] is GlobalSearchBaseFragment.SearchEntityHeader) 1 else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        return when (viewType) {
            1 -> SearchHolderEx(context, parent, onItemClickedListener)
            0 -> SearchHolder(context, parent, onItemClickedListener)
            else -> SearchHolder(context, parent, onItemClickedListener)
        }
    }

    override fun onBindViewHolder(dialogHolder: SearchHolder, index: Int) {
        // The last flag is true only for the final row of the filtered list.
        dialogHolder.bind(filteredList[index], query, index == itemCount - 1)
    }


    inner class SearchHolderEx(context: Context, parent: ViewGroup, clickedListener: OnItemClickedListener<SearchEntity>)
        : SearchHolder(context, parent, clickedListener) {

        init {
            binding.run {
                // Full width and wrapped height; the header hides the avatar and content views,
                // shows one added TextView instead and has no click handling.
                root.layoutParams = RecyclerView.LayoutParams(-1, -2)
                searchHolderAvatarAV.gone()
                searchHolderContentLL.gone()
                root.addView(TextView(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(Screen.dp(5f), Screen.dp(5f), Screen.dp(5f), Screen.dp(5f))
                    setTypeface(Fonts.light())
                    setBackgroundColor(ActorStyle.getDividerColor(context))
                    setText(R.string.main_search_global_header)
                })
                root.setOnClickListener(null)
            }

        }

        override fun bind(entity: SearchEntity, query: String?, isLast: Boolean) {
            // Header shows static text only
        }
    }
}
