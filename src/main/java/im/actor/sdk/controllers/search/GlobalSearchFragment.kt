/*
 * Builds the search screen in code: a horizontal row of filter chips above the results list, both
 * fed from one BindedDisplayList. The activity calls search on every query change; it fills the
 * list at once with local chats, then again when the server's results arrive. A display-list
 * listener, added in onCreateView and removed in onDestroyView, rebuilds the chips from the
 * current results and clears the selected filter whenever the list changes.
 */
package im.actor.sdk.controllers.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.SearchEntity
import im.actor.runtime.Runtime
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.Intents
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.adapters.OnItemClickedListener

/**
 * The root screen's search: the chats whose titles hold the query, then, under the global header,
 * the people and groups that the server finds for it. The chips above keep one kind of chat; a tap
 * opens the chat.
 */
class GlobalSearchFragment : GlobalSearchBaseFragment(), OnItemClickedListener<SearchEntity> {

    /**
     * Owned by the fragment, so it outlives the views; each onCreateView hangs a new adapter and
     * listener on it.
     */
    private val results = BindedDisplayList<SearchEntity>(null)
    private var query = ""
    private var filtersListener: DisplayList.Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val adapter = SearchAdapter(context, results, this)
        val filters = SearchFiltersAdapter(context) { adapter.setSelectedFilterType(it) }
        val listener = DisplayList.Listener {
            // Header rows, whose peer id is 0, are left out, and the set keeps each group type
            // once: three private chats and one group give two chips.
            filters.setItems(results.list.filter { it.peer.peerId != 0 }.map { adapter.getGroupType(it) }.toHashSet())
            adapter.setSelectedFilterType(null)
        }
        results.addListener(listener)
        filtersListener = listener
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Clickable, so taps do not fall through to the root tabs that this fragment covers in
            // the same container.
            isClickable = true
            setBackgroundColor(ActorStyle.getBackgroundColor(context))
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                this.adapter = filters
            })
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        filtersListener?.let { results.removeListener(it) }
        filtersListener = null
        super.onDestroyView()
    }

    fun search(query: String) {
        this.query = query
        // The local matches are shown at once, without server results.
        val chats = ActorSDKMessenger.messenger().buildSearchDisplayList(false).apply { initSearch(query, false) }.list
        show(chats, emptyList())
        // A blank query skips the server lookup.
        if (query.isBlank()) return
        ActorSDKMessenger.messenger().findPeers(query).then { found ->
            Runtime.postToMainThread {
                // Each call captures its own query. A reply for an older query is dropped once the
                // text has changed, so a slow answer for "ab" cannot replace the results for
                // "abc".
                if (query == this.query) show(chats, found.map { entity(it.peer) })
            }
        }
    }

    /**
     * Builds a row from the user or group model; the count argument is 0, and only groups carry a
     * group type.
     */
    private fun entity(peer: Peer): SearchEntity = if (peer.peerType == PeerType.PRIVATE) {
        val user = ActorSDKMessenger.users()[peer.peerId.toLong()]
        SearchEntity(peer, 0, user.avatar.get(), user.name.get(), null)
    } else {
        val group = ActorSDKMessenger.groups()[peer.peerId.toLong()]
        SearchEntity(peer, 0, group.avatar.get(), group.name.get(), group.groupType)
    }

    private fun show(chats: List<SearchEntity>, found: List<SearchEntity>) {
        results.editList {
            it.clear()
            it.addAll(chats)
            // The header goes in only when the server found something, so a list of local chats
            // alone has no header.
            if (found.isNotEmpty()) {
                it.add(SearchEntityHeader())
                it.addAll(found)
            }
        }
    }

    override fun onClicked(item: SearchEntity) {
        startActivity(Intents.openDialog(item.peer, false, requireContext()))
    }

    override fun onLongClicked(item: SearchEntity) = false
}
