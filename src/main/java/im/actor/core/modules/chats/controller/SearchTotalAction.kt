/*
 * Fetches the total match count for a query in the view's lifecycle scope, then resets the search
 * adapter to the first match. It then refreshes the bottom bar and scrolls to that match.
 */
package im.actor.core.modules.chats.controller

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class SearchTotalAction(
    val fragment: BaseChatFragment<*, *>,
    val query: String
) : () -> Unit {
    override fun invoke() {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val count = fragment.viewModel.getChatSearchTotalCount(query)
            // A null count leaves all search state untouched.
            if (count == null) return@launch
            // Any running search load job is cancelled before the adapter position is reset.
            fragment.searchLoadJob?.cancel()
            fragment.searchAdapter!!.totalCount = count
            fragment.searchAdapter!!.currentSearchItemPosition = 0
            fragment.updateSearchBottomBar()
            // With zero matches only the bar is updated and no scroll happens.
            if (count > 0) {
                val currentItem = fragment.searchAdapter!!.currentItem ?: return@launch
                fragment.messagesDefaultFragment.scrollWithRid(currentItem.rid, true)
            }
        }
    }
}
