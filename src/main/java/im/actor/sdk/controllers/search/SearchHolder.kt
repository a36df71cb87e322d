package im.actor.sdk.controllers.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.SearchEntity
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.SearchHolderBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.SearchHighlight
import im.actor.sdk.view.adapters.OnItemClickedListener

/**
 * A row of the search results: the chat's avatar and title, the query coloured in the title, and a
 * divider under every row but the last. A tap or long tap hands the entity to the listener.
 */
open class SearchHolder(
    context: Context, parent: ViewGroup, private val clickedListener: OnItemClickedListener<SearchEntity>,
    val binding: SearchHolderBinding = SearchHolderBinding.inflate(LayoutInflater.from(context), parent, false)
) : RecyclerView.ViewHolder(binding.root) {

    private var entity: SearchEntity? = null

    init {
        binding.root.setOnClickListener { entity?.let { clickedListener.onClicked(it) } }
        binding.root.setOnLongClickListener { entity?.let { clickedListener.onLongClicked(it) } ?: false }
    }

    open fun bind(entity: SearchEntity, query: String?, isLast: Boolean) {
        this.entity = entity
        binding.searchHolderAvatarAV.bind(entity.avatar, entity.title, entity.peer.peerId, entity.groupType)
        val title = entity.title.orEmpty()
        binding.searchHolderTitleTV.text = if (query.isNullOrEmpty()) title
        else SearchHighlight.highlightQuery(title, query, ActorStyle.getPrimaryColor(itemView.context))
        if (isLast) binding.searchHolderDividerV.gone() else binding.searchHolderDividerV.visible()
    }
}
